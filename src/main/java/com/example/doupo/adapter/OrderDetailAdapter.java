/*
 * Shows the goods lines of one order, reading each row from parallel lists on the order by
 * position, so those lists must be the same length. When the order's flag is 0, each row gets a
 * checkbox and plus/minus buttons. The checkbox state lives in the caller's checkList, and each
 * change sends message 1 to the caller's handler; the buttons change the delivery count in place
 * and rebind. Other flags hide these controls, and for flags 2 and 3 the standard column shows the
 * line amount instead.
 */
package com.example.doupo.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.doupo.R;
import com.example.doupo.info.order;

import java.util.List;

public class OrderDetailAdapter extends BaseAdapter {
	
	Context context;
	order mOrder;
	/**
	 * Shared with the caller: index i holds the checked state of goods row i.
	 */
	List<Boolean> checkList;
	Handler handler;
	
	public OrderDetailAdapter(Context context, order mOrder,
			List<Boolean> checkList,Handler handler) {
		this.context = context;
		this.mOrder = mOrder;
		this.checkList = checkList;
		this.handler=handler;
		//给每个checkbox一个变量,并设置为默认false,保存到List中，
		for (int i = 0; i < mOrder.getGoodsName().size(); i++) {
			checkList.add(i, false);
		}
	}

	@Override
	public int getCount() {
		return mOrder.getGoodsName().size();
	}

	@Override
	public Object getItem(int position) {
		return mOrder.getGoodsName().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView==null) {
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_orderdetail, null);
			viewHolder.tvGoodsName=(EditText) convertView.findViewById(R.id.tvGoodsName_order);
			viewHolder.tvGoodsName.setMaxLines(1);
			viewHolder.tvGoodsName.setHorizontallyScrolling(true);
			viewHolder.tvGoodsName.setBackground(null);
			// TYPE_NULL keeps these EditTexts from taking keyboard input, so they act as
			// single-line, horizontally scrolling labels.
			viewHolder.tvGoodsName.setInputType(InputType.TYPE_NULL);
			viewHolder.tvStandard=(EditText) convertView.findViewById(R.id.tvStandard_order);
			viewHolder.tvStandard.setMaxLines(1);
			viewHolder.tvStandard.setHorizontallyScrolling(true);
			viewHolder.tvStandard.setBackground(null);
			viewHolder.tvStandard.setInputType(InputType.TYPE_NULL);
			viewHolder.tvUnitPrice=(TextView) convertView.findViewById(R.id.tvUnitPrice_order);
			viewHolder.tvUnit=(TextView) convertView.findViewById(R.id.tvUnit_order);
			viewHolder.tvNum=(TextView) convertView.findViewById(R.id.tvNum_order);
			viewHolder.imgJia=(ImageView) convertView.findViewById(R.id.img_jia);
			viewHolder.imgJian=(ImageView) convertView.findViewById(R.id.img_jian);
			viewHolder.checkBox=(CheckBox) convertView.findViewById(R.id.boxChecked);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		viewHolder.tvGoodsName.setText(mOrder.getGoodsName().get(position).toString());
		viewHolder.tvUnitPrice.setText(mOrder.getUnitPrice().get(position).toString());
		viewHolder.tvUnit.setText(mOrder.getUnit().get(position).toString());
		viewHolder.tvNum.setText(mOrder.getDeliveryNum().get(position).toString());
		
		if (mOrder.getFlag().equals("0")) {
			
			viewHolder.tvStandard.setText(mOrder.getStandard().get(position).toString());
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			viewHolder.imgJia.setVisibility(View.VISIBLE);
			viewHolder.imgJian.setVisibility(View.VISIBLE);
			
			// 设置一个监听器，checkList中保存每个checkBox的选中状态
			viewHolder.checkBox.setOnCheckedChangeListener(new deleteCheckedChangeListener(position));
			viewHolder.checkBox.setChecked(checkList.get(position));
			
			viewHolder.imgJia.setOnClickListener(new JiaListener(position));
			viewHolder.imgJian.setOnClickListener(new JianListener(position));
			
		}else {
			
			// 其它状态的订单不显示编辑状态的内容
			viewHolder.tvStandard.setText(mOrder.getStandard().get(position).toString());
			viewHolder.checkBox.setVisibility(View.INVISIBLE);
			viewHolder.imgJia.setVisibility(View.GONE);
			viewHolder.imgJian.setVisibility(View.INVISIBLE);
			//计算每件商品的订单金额
			if (mOrder.getFlag().equals("2")||mOrder.getFlag().equals("3")) {
				// The amount is computed from the texts just bound: unit price times delivery
				// count.
				String lessSum=computeLessSum(viewHolder.tvUnitPrice.getText().toString(), viewHolder.tvNum.getText().toString());
				viewHolder.tvStandard.setText(lessSum);
			}
			
		}
		
		return convertView;
	}
	
	// 由单价和数量算出每件商品的金额，保留两位小数
	private String computeLessSum(String UnitPrice,String Num){
		float unitPrice = Float.parseFloat(UnitPrice);
		float count=Float.parseFloat(Num);
		// Rounded to cents, then printed as a float, so trailing zeros drop: 2.5 and 3 give 750
		// cents and 7.5, not 7.50.
		return String.valueOf(Math.round(unitPrice*count*100)/(float) 100);
	}
	
	class ViewHolder{
		EditText tvGoodsName,tvStandard;
		TextView tvUnitPrice,tvUnit,tvNum;
		ImageView imgJia,imgJian;
		CheckBox checkBox;
	}
	
	class deleteCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{

		int mPosition;
		
		public deleteCheckedChangeListener(int mPosition) {
			this.mPosition=mPosition;
		}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if(isChecked){
				checkList.set(mPosition, true);
			}else {
				checkList.set(mPosition, false);
			}
			// Sent on every change, including the setChecked call made while binding.
			handler.sendEmptyMessage(1);
		}
		
	}
	
	class JiaListener implements View.OnClickListener{

		int position;
		
		public JiaListener(int position) {
			this.position=position;
		}
		
		@Override
		public void onClick(View v) {
			//每点击加就重新给订单中的配送数量赋值
			String deliveryNum=mOrder.getDeliveryNum().get(position);
			int num=Integer.parseInt(deliveryNum);
			String newDeliveryNum=String.valueOf(++num);
			// The count is stored back as a string, so 4 becomes 5, and notifyDataSetChanged
			// rebinds so the row shows it.
			mOrder.getDeliveryNum().set(position, newDeliveryNum);
			OrderDetailAdapter.this.notifyDataSetChanged();
		}
		
	}
	
	class JianListener implements View.OnClickListener{

		int position;
		
		public JianListener(int position) {
			this.position=position;
		}
		@Override
		public void onClick(View v) {
			String deliveryNum=mOrder.getDeliveryNum().get(position);
			int num=Integer.parseInt(deliveryNum);
			// Raising 1 to 2 before decrementing keeps the count at least 1: 3 becomes 2, and 1
			// stays 1.
			if (num==1) {
				num=2;
			}
			String newDeliveryNum=String.valueOf(--num);
			mOrder.getDeliveryNum().set(position, newDeliveryNum);
			OrderDetailAdapter.this.notifyDataSetChanged();
		}
		
	}
	
}
