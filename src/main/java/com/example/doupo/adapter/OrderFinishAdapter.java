/*
 * Lists orders with their update time, their number and a status text chosen from the flag, plus a
 * confirm-receipt or payment button depending on that status. Confirming receipt first asks in an
 * alert dialog, then writes flag 2 to the backend record. On success it updates the local row, so
 * the row shows the payment button. The payment button does no work here: it hands the order and
 * its position to the caller's handler as message 1.
 */
package com.example.doupo.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.listener.UpdateListener;

import com.example.doupo.R;
import com.example.doupo.info.order;

import java.util.List;

public class OrderFinishAdapter extends BaseAdapter{
	
	Context context;
	List<order> list;
	/**
	 * Progress dialog of the running receipt update; each update replaces it, and both update
	 * callbacks dismiss it.
	 */
	ProgressDialog dialog;
	String orderFlag;
	Handler handler;
	
	public OrderFinishAdapter(Context context,List<order> list,Handler handler) {
		this.context = context;
		this.list=list;
		this.handler=handler;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		if (convertView==null) {
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_order, null);
			viewHolder.tvOrderDate=(TextView) convertView.findViewById(R.id.tvOrderDate);
			viewHolder.tvOrderNum=(TextView) convertView.findViewById(R.id.tvOrderNum);
			viewHolder.tvOrderFlag=(TextView) convertView.findViewById(R.id.tvOrderFlag);
			viewHolder.btnSureGet=(Button) convertView.findViewById(R.id.btnSureGet);
			viewHolder.btnPayment=(Button) convertView.findViewById(R.id.btnPayment);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		final order info=list.get(position);
		viewHolder.tvOrderDate.setText(info.getUpdatedAt().toString());
		viewHolder.tvOrderNum.setText(info.getOrderNumber().toString());
		// This is a field shared by all rows. After binding, it holds the flag of the last row
		// bound, so SureGet reads the clicked row's own flag instead.
		orderFlag=info.getFlag().toString();
		
		// Flags 0 and 1 show the receipt button, flag 2 shows the payment button, and flag 3 shows
		// neither.
		if (orderFlag.equals("0")) {
			viewHolder.tvOrderFlag.setText("等待配送");
			viewHolder.btnSureGet.setVisibility(View.VISIBLE);
			viewHolder.btnPayment.setVisibility(View.GONE);
		} else if (orderFlag.equals("1")) {
			viewHolder.tvOrderFlag.setText("正在配送");
			viewHolder.btnSureGet.setVisibility(View.VISIBLE);
			viewHolder.btnPayment.setVisibility(View.GONE);
		} else if (orderFlag.equals("2")) {
			viewHolder.tvOrderFlag.setText("已确认收货");
			viewHolder.btnSureGet.setVisibility(View.GONE);
			viewHolder.btnPayment.setVisibility(View.VISIBLE);
		} else if (orderFlag.equals("3")) {
			viewHolder.tvOrderFlag.setText("交易成功");
			viewHolder.btnSureGet.setVisibility(View.GONE);
			viewHolder.btnPayment.setVisibility(View.GONE);
		}
		// New listeners are made on each bind and capture this row's position, so recycled views
		// act on the row they now show.
		viewHolder.btnSureGet.setOnClickListener(new SureGet(position));
		viewHolder.btnPayment.setOnClickListener(new Payment(position));
		return convertView;
	}
	
	class ViewHolder{
		TextView tvOrderDate,tvOrderNum,tvOrderFlag;
		Button btnSureGet,btnPayment;
	}
	
	class SureGet implements View.OnClickListener{

		int mPosition;
		
		public SureGet(int mPosition) {
			this.mPosition=mPosition;
		}
		
		@Override
		public void onClick(View v) {
			
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setTitle("确认收货");
			dialog.setMessage("确认订单商品已经送达？");
			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The update runs only when the clicked row's flag is "1" (delivering);
					// otherwise a toast says delivery is not finished.
					if (list.get(mPosition).getFlag().equals("1")) {
						sureGet(mPosition);
					}else {
						Toast.makeText(context, "配送未完成，再等等吧，亲！", Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			dialog.setNegativeButton("取消", null);
			dialog.show();
		
		}
		
	}
	
	//确认收货
	private void sureGet(final int position) {
		showProgressDialog();
		// A fresh order carrying only the new flag is sent as the update for the record with this
		// row's object id.
		order mOrder=new order();
		mOrder.setValue("flag", "2");
		mOrder.update(context, list.get(position).getObjectId(), new UpdateListener() {
			
			@Override
			public void onSuccess() {
				Toast.makeText(context, "确认收货成功",Toast.LENGTH_SHORT).show();
				order order=list.get(position);
				// The local copy gets the same flag, so the row matches the stored record without
				// fetching it again.
				order.setFlag("2");
				// Removing and re-adding at the same index keeps the row's place;
				// notifyDataSetChanged then rebinds it as 已确认收货 with the payment button.
				list.remove(position);
				list.add(position, order);
				OrderFinishAdapter.this.notifyDataSetChanged();
				dialog.dismiss();
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				// On failure the local order is left unchanged, so the row still offers the
				// receipt button for another try.
				Toast.makeText(context, "确认收货失败，请点击重试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}
	
	private void showProgressDialog() {
		dialog  = new ProgressDialog(context,R.style.dialog);
		dialog.show();
		Window wd=dialog.getWindow();
		WindowManager.LayoutParams lp=wd.getAttributes();
		lp.alpha=1;
		wd.setAttributes(lp);
		// The custom layout is set after show() so it replaces the content the dialog builds when
		// shown.
		dialog.setContentView(R.layout.progressdialog);
	}
	
	class Payment implements View.OnClickListener{
		
		int mPosition;
		
		public Payment(int mPosition) {
			this.mPosition=mPosition;
		}
		
		@Override
		public void onClick(View v) {
			
			//给外部传入的handler发送一个信息
			Message msg=new Message();
			msg.what=1;
			Bundle bundle=new Bundle();
			bundle.putSerializable("OrderContent", list.get(mPosition));
			bundle.putInt("position", mPosition);
			msg.obj=bundle;
			handler.sendMessage(msg);
		}
	}
	
}
