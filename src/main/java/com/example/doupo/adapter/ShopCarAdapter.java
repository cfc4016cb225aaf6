/*
 * Binds shopping-cart entries to list rows and lets the user edit them in place. getView fills
 * each row from list, from the URL at the same index in imgUrl and from the check state at the
 * same index in checkedlist, so all three lists must stay index-aligned. The plus and minus
 * listeners change an entry's quantity string and redraw. The checkbox listener writes checkedlist
 * and tells handler whether every entry is now checked. The static
 * ShoppingCarActivity.numVisibleFlag switches every row between edit mode and plain display.
 */
package com.example.doupo.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.doupo.R;
import com.example.doupo.activity.ShoppingCarActivity;
import com.example.doupo.info.shoppingCar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShopCarAdapter extends BaseAdapter {
	Context context;
	List<shoppingCar> list;
	/**
	 * These hold the entry and holder of whichever row getView bound last, and each call
	 * overwrites them.
	 */
	shoppingCar info;
	ViewHolder holder;
	List<String> imgUrl;
	List<shoppingCar> delObjectID;
	/**
	 * This is the check state per entry, indexed like list, and it is the same instance the
	 * creator passed in, so writes here are seen outside.
	 */
	List<Boolean> checkedlist;
	Handler handler;
	/**
	 * This is a scratch counter for the all-checked test, reset to 0 after every check so each
	 * count starts fresh.
	 */
	int size=0;

	public ShopCarAdapter(Context context, List<shoppingCar> list,
			List<String> imgUrl, List<shoppingCar> delObjectID,List<Boolean> checkedlist,Handler handler) {
		super();
		this.context = context;
		this.list = list;
		this.imgUrl = imgUrl;
		this.delObjectID = delObjectID;
		this.checkedlist=checkedlist;
		this.handler=handler;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row inflates the layout once and caches its views in a ViewHolder tag, and a
		// recycled row reuses that holder instead of calling findViewById again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_shopcar, null);
			holder.img = (ImageView) convertView.findViewById(R.id.imgView1);
			holder.name = (TextView) convertView.findViewById(R.id.tv_scName);
			holder.unitPrice = (TextView) convertView
					.findViewById(R.id.tv_unitPrice);
			holder.standard = (TextView) convertView
					.findViewById(R.id.tv_scStandard);
			holder.num = (TextView) convertView.findViewById(R.id.tv_num);
			holder.showNum = (TextView) convertView.findViewById(R.id.tv_num2);
			holder.jia = (ImageView) convertView.findViewById(R.id.btn_jia);
			holder.jian = (ImageView) convertView.findViewById(R.id.btn_jian);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.boxChecked);
			
			holder.numChangeLayout=(RelativeLayout)convertView.findViewById(R.id.layoutNumChange1);
			holder.numLayout=(RelativeLayout)convertView.findViewById(R.id.numLayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		info = list.get(position);

		String url = imgUrl.get(position);

		ImageLoader.getInstance().displayImage(url, holder.img);
		holder.name.setText(info.getGoodsName().toString());
		holder.unitPrice.setText(info.getUnitPrice().toString());
		holder.standard.setText(info.getStandard().toString());
		holder.num.setText(info.getBuyQuantity().toString());
		holder.showNum.setText(info.getBuyQuantity().toString());
		
		// The listener is attached before setChecked. When a recycled row's box held a different
		// state, the new listener for this position fires, writes the stored value back and may
		// send a handler message.
		holder.checkBox.setOnCheckedChangeListener(new deleteCheckedChangeListener(position));
		holder.checkBox.setChecked(checkedlist.get(position).booleanValue());
		
		//根据flag判断是否显示数量编辑
		if(ShoppingCarActivity.numVisibleFlag){
			// Edit mode shows the plus/minus controls and the checkbox and hides the plain
			// quantity, and display mode does the reverse.
			holder.numChangeLayout.setVisibility(View.VISIBLE);
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.numLayout.setVisibility(View.GONE);			
		}else{
			holder.numChangeLayout.setVisibility(View.GONE);
			holder.checkBox.setVisibility(View.GONE);
			holder.numLayout.setVisibility(View.VISIBLE);
		}
		
		// Fresh listeners capture this row's position and replace the ones left by the row's
		// previous binding.
		holder.jia.setOnClickListener(new jiaOnClickListener(position));
		holder.jian.setOnClickListener(new jianOnClickListener(position));

		return convertView;
	}

	class jiaOnClickListener implements View.OnClickListener {
		int m_position;

		public jiaOnClickListener(int position) {
			this.m_position = position;
		}

		@Override
		public void onClick(View arg0) {
			shoppingCar nsc = list.get(m_position);
			// The quantity is kept as a string and parsed on each click, so "2" is stored back as
			// "3".
			int num = Integer.parseInt(nsc.getBuyQuantity());

			num = num + 1;
			shoppingCar mshoppingCar = list.get(m_position);
			mshoppingCar.setBuyQuantity(String.valueOf(num));

			// Removing and re-inserting the same object at m_position leaves the list order
			// unchanged.
			list.remove(m_position);
			list.add(m_position, mshoppingCar);
			notifyDataSetChanged();
		}
	}

	class jianOnClickListener implements View.OnClickListener {
		int m_position;

		public jianOnClickListener(int position) {
			this.m_position = position;
		}

		@Override
		public void onClick(View arg0) {
			shoppingCar mshoppingCar = list.get(m_position);
			// The quantity never goes below zero here: "3" becomes "2", while "0" is first raised
			// to 1 and so stays "0".
			int num = Integer.parseInt(mshoppingCar.getBuyQuantity());
			if (num == 0)
				num = 1;
			num = num - 1;
			shoppingCar nsc = list.get(m_position);
			nsc.setBuyQuantity(String.valueOf(num));

			list.remove(m_position);
			list.add(m_position, nsc);
			notifyDataSetChanged();
		}
	}

	//反选监听事件
	class deleteCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
        int mPosition;
        public deleteCheckedChangeListener(int position){
                mPosition=position;
        }
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Checking counts every true entry in checkedlist. With three entries, checking the
			// last while the other two are checked gives size 3, so message 10 is sent. Any
			// uncheck sends message 11 at once, and both branches set the static clickBoxFlag.
			if(isChecked){
				//当被选中后在checkedlist中，将相应位置的Item设置为true
				checkedlist.set(mPosition, true);
				ShoppingCarActivity.clickBoxFlag=true;
				for(int i=0;i<list.size();i++){
					if(checkedlist.get(i).booleanValue())
						size++;
				}
				if(size==list.size()){
					handler.sendEmptyMessage(10);
					size=0;
				}
				else{
					size=0;
				}
			}else{
				checkedlist.set(mPosition, false);
				ShoppingCarActivity.clickBoxFlag=false;
				handler.sendEmptyMessage(11);
			}
		}
	}
	
	
	/**
	 * Caches one inflated row's views and is stored in that row's tag.
	 */
	class ViewHolder {
		ImageView img;
		TextView name;
		TextView standard;
		TextView unitPrice;
		TextView num;
		TextView showNum;
		ImageView jia;
		ImageView jian;
		CheckBox checkBox;
		RelativeLayout numChangeLayout; //加减layout
		RelativeLayout numLayout; //数量显示
	}

}
