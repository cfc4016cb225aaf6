/*
 * List adapter that shows each integer of the list as a coupon row of that many yuan.
 */
package com.example.doupo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.doupo.R;

import java.util.List;

/**
 * 优惠券列表适配器，每一项显示为“N元优惠券”
 */
public class CouponAdapter extends BaseAdapter {
	Context context;
	List<Integer> list;

	public CouponAdapter(Context context, List<Integer> list) {
		super();
		this.context = context;
		this.list = list;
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
		// A recycled row is reused as is; only a null convertView inflates a new one, with no
		// parent, from item_coupon.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_coupon, null);
		}
		TextView tvCoupon = (TextView) convertView.findViewById(R.id.tvCoupon);
		// For example the value 10 becomes the text 10 followed by the coupon suffix.
		tvCoupon.setText(list.get(position) + "元优惠券");
		return convertView;
	}
}
