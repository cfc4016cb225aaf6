/*
 * Grid adapter for MainBean items: each cell shows the image loaded by URL, the name and every
 * unit price joined with slashes. Cells are recycled through a ViewHolder stored as the view tag.
 */
package com.example.doupo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.doupo.R;
import com.example.doupo.info.MainBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页新品格子：图片、名称、所有单价用"/"连接
 */
public class NewGoodsAdapter extends BaseAdapter {
	Context context;
	List<MainBean> list;

	public NewGoodsAdapter(Context context, List<MainBean> list) {
		this.context = context;
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// First use inflates item_newgoods and caches its three child views in a ViewHolder tag;
		// later uses read the tag instead of searching again.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_newgoods, null);
			viewHolder.imgView = (ImageView) convertView
					.findViewById(R.id.imgView);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.tvPrice = (TextView) convertView
					.findViewById(R.id.tvPrice);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MainBean bean = list.get(position);
		ImageLoader.getInstance().displayImage(bean.getImgUrl(),
				viewHolder.imgView);
		// 例：["30","55"] 先拼成 "/30/55"，去掉开头的"/"得 "30/55"
		String danjia = "";
		// getDanjia must not be null; an empty list leaves danjia empty and the price text blank.
		for (String item : bean.getDanjia()) {
			danjia = danjia + "/" + item;
		}
		viewHolder.tvName.setText(bean.getMingchen());
		// replaceFirst removes only the leading slash the loop puts before the first price.
		viewHolder.tvPrice.setText(danjia.replaceFirst("/", ""));
		return convertView;
	}

	/**
	 * Holds one cell's child views between getView calls.
	 */
	class ViewHolder {
		ImageView imgView;
		TextView tvName;
		TextView tvPrice;
	}

}
