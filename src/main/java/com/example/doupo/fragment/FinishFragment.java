/*
 * Shows the current user's orders whose flag is "3" in a pull-to-refresh list. searchOrder runs a
 * Bmob query and shows a progress dialog while it waits, and either outcome ends the refresh and
 * dismisses that dialog. Queries fire when the view is created, on each pull down, and on every
 * onStart except the one right after view creation. Tapping a row opens OrderDetailActivity with
 * that order.
 */
package com.example.doupo.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.example.doupo.R;
import com.example.doupo.activity.OrderDetailActivity;
import com.example.doupo.adapter.OrderFinishAdapter;
import com.example.doupo.info.MyUser;
import com.example.doupo.info.order;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FinishFragment extends Fragment {
	View view;
	PullToRefreshListView listView;
	OrderFinishAdapter adapter;
	List<order> list=new ArrayList<order>();
	ProgressDialog dialog;
	/**
	 * Ignores every message, and it is only passed to the adapter's constructor.
	 */
	private Handler handler=new Handler(){
		public void  handleMessage(Message msg){
			
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.frg_finish, null);
		initView();
		searchOrder();
		firstRunFlag=true;//视图重建时这里已经查询过，随后的onStart不再查询
		return view;
	}

	/**
	 * onCreateView queries and sets this to true, so the following onStart sees true, skips the
	 * query and clears the flag. The next onStart, such as after returning from the detail screen,
	 * queries again.
	 */
	boolean firstRunFlag=true;//是否第一次启动该Fragment
	@Override
	public void onStart() {
		super.onStart();
		if(!firstRunFlag){
			searchOrder();
			Log.v("this", "searchOrder");
		}
		firstRunFlag=false;
	}
	private void initView(){
		listView = (PullToRefreshListView)view.findViewById(R.id.listView);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(oicl);
		// Only a pull down from the top of the list triggers refreshListener.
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
	/**
	 * Each call replaces the dialog field, so whichever callback finishes dismisses the dialog
	 * shown most recently.
	 */
	private void searchOrder(){
		showProgressDialog();
		BmobQuery<order> bmobQuery=new BmobQuery<order>();
		MyUser user=MyUser.getCurrentUser(getActivity(), MyUser.class);
		bmobQuery.addWhereEqualTo("user", user);
		bmobQuery.addWhereEqualTo("flag", "3");
		bmobQuery.findObjects(getActivity(), new FindListener<order>() {

			@Override
			public void onError(int arg0, String arg1) {
				// On failure the old rows stay, but the refresh indicator and dialog are still
				// cleared so the screen is not left blocked.
				Toast.makeText(getActivity(), "查询失败，请刷新重试", Toast.LENGTH_SHORT).show();
				listView.onRefreshComplete();
				dialog.dismiss();
			}

			@Override
			public void onSuccess(List<order> arg0) {
				// Refills the same list instance the adapter holds, so notifyDataSetChanged alone
				// redraws the rows.
				list.clear();
				list.addAll(arg0);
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
	/**
	 * Builds a new dialog, shows it at full window opacity and then sets the custom progressdialog
	 * layout as its content.
	 */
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
}
