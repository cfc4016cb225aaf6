/*
 * Lists the current user's orders whose flag is not "3" and carries them through payment. The
 * adapter sends message 1 with a Bundle holding a row position and its order, and the handler
 * remembers that position and opens PayActivity. When a local "PaySuccess" broadcast with value
 * "success" arrives, the order at the remembered position is removed from the list, flagged "3"
 * and written back to the server. Loading, refreshing and the first-onStart skip work as in the
 * finished list, and the receiver lives exactly as long as the view.
 */
package com.example.doupo.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.example.doupo.R;
import com.example.doupo.activity.OrderDetailActivity;
import com.example.doupo.activity.PayActivity;
import com.example.doupo.adapter.OrderFinishAdapter;
import com.example.doupo.info.MyUser;
import com.example.doupo.info.order;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class NoFinishFragment extends Fragment {
	View view;
	PullToRefreshListView listView;
	OrderFinishAdapter adapter;
	List<order> list=new ArrayList<order>();
	ProgressDialog dialog;
	/**
	 * This is the index of the order being paid. Message 1 sets it and the receiver reads it, so
	 * message 1 must come before a success broadcast, and the index refers to list as it stands
	 * when the broadcast arrives.
	 */
	int position=0;
	PaySuccessReceiver receiver;
	private Handler handler=new Handler(){
		public void  handleMessage(Message msg){
			// Only what 1 is handled, and other messages are ignored.
			switch (msg.what) {
			case 1:
				Intent i=new Intent(getActivity(),PayActivity.class);
				Bundle bundle=(Bundle)msg.obj;
				position=bundle.getInt("position");
				order o=(order) bundle.getSerializable("OrderContent");
				i.putExtra("orderContent", o);
				startActivity(i);
				break;
				
			default:
				break;
			}
			
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.frg_nofinish, null);
		initView();
		searchOrder();
		firstRunFlag=true;//视图重建时这里已经查询过，随后的onStart不再查询
		receiver=new PaySuccessReceiver();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("PaySuccess");
		//只接收本应用内发出的支付成功广播，别的应用发不进来
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
		return view;
	}

	boolean firstRunFlag=true;//是否第一次启动该Fragment
	@Override
	public void onStart() {
		super.onStart();
		// The query is skipped on the onStart right after onCreateView and runs on later ones,
		// such as when coming back from PayActivity.
		if(!firstRunFlag){
			searchOrder();
		}
		firstRunFlag=false;
	}
	
	@Override
	public void onDestroyView() {//与onCreateView中的注册成对，视图重建时不留下旧的接收器
		super.onDestroyView();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
	}
	private void initView(){
		listView = (PullToRefreshListView)view.findViewById(R.id.listView);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(oicl);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		adapter=new OrderFinishAdapter(getActivity(), list,handler);
		listView.setAdapter(adapter);
	}
	AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent i=new Intent(getActivity(),OrderDetailActivity.class);
			i.putExtra("content", (order)arg0.getItemAtPosition(arg2));
			startActivity(i);
		}
	};
	private void searchOrder(){
		showProgressDialog();
		BmobQuery<order> bmobQuery=new BmobQuery<order>();
		MyUser user=MyUser.getCurrentUser(getActivity(), MyUser.class);
		bmobQuery.addWhereEqualTo("user", user);
		// The not-equal test selects every order not flagged "3", so an order the receiver marks
		// finished drops out of the next query.
		bmobQuery.addWhereNotEqualTo("flag", "3");
		bmobQuery.findObjects(getActivity(), new FindListener<order>() {

			@Override
			public void onError(int arg0, String arg1) {
				Toast.makeText(getActivity(), "查询失败，请刷新重试", Toast.LENGTH_SHORT).show();
				listView.onRefreshComplete();
				dialog.dismiss();
			}

			@Override
			public void onSuccess(List<order> arg0) {
				list.clear();
				list.addAll(arg0);
				// Logs each fetched order's message, unit price, order number and total at error
				// level.
				for(order o:arg0){
					Log.e("------", o.getMessage()+"//"+o.getUnitPrice()+"//"+o.getOrderNumber()+"//总价:"+o.getSumPrice());
				}
				listView.onRefreshComplete();
				adapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
	}
	PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			searchOrder();
		}
	};
	
	private void showProgressDialog() {        //显示进度条
		dialog = new ProgressDialog(getActivity(),R.style.dialog);
		//设置点击空白处不让取消进度条
		dialog.setCanceledOnTouchOutside(false);

		dialog.show();
		Window wd = dialog.getWindow();
		WindowManager.LayoutParams lp = wd.getAttributes();
		lp.alpha = 1.0f;
		wd.setAttributes(lp);
		dialog.setContentView(R.layout.progressdialog);


	}
	
	//更新订单的发货数量并将订单标记为已完成
	private void updateDeliveryNum(final order o){
		// The new object carries only deliveryNum, copied from o, and flag "3", and it is written
		// to the server row with o's objectId.
		order order=new order();
		order.setValue("deliveryNum", o.getDeliveryNum());
		order.setFlag("3");
		order.update(getActivity(), o.getObjectId(), new UpdateListener() {
			// Success needs no local work because the order was already removed from list, and
			// failure only shows a toast without putting it back.
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				Toast.makeText(getActivity(), "订单状态更新失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	private class PaySuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String string=intent.getStringExtra("PaySuccess");
			// Only the exact value "success" acts, and the order is flagged and removed locally
			// before the server update is sent.
			if(string.equals("success")){
				order o=list.get(position);
				o.setFlag("3");
				// remove(int) removes by index, which shifts every later order down one place.
				list.remove(position);
				adapter.notifyDataSetChanged();
				//更新服务器上的订单
				updateDeliveryNum(o);
			}
		}

	}
}
