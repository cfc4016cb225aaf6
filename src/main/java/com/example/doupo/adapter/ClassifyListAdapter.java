/*
 * Binds a list of product beans to list rows, reusing inflated rows through a view holder. Each
 * row shows the product's image and name, plus its spec and price lists joined by slashes.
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

public class ClassifyListAdapter extends BaseAdapter{
	Context context;
	List<MainBean> list;
	/**
	 * Scratch values reused across getView calls; each call overwrites them, so they carry nothing
	 * from one row to the next.
	 */
	List<String> listGuige,listDanjia;
	String guige="",danjia="";
	
	
	public ClassifyListAdapter(Context context,List<MainBean> list) {
		this.context=context;
		this.list=list;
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
		if (convertView == null) {
			viewHolder=new ViewHolder();
			// A row is inflated only when none is recycled; recycled rows reuse the holder stored
			// in their tag.
			convertView=LayoutInflater.from(context).inflate(R.layout.item_classify, null);
			viewHolder.imgView=(ImageView) convertView.findViewById(R.id.imgView);
			viewHolder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_standard=(TextView) convertView.findViewById(R.id.tv_standard);
			viewHolder.tv_price=(TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		ImageLoader.getInstance().displayImage(list.get(position).getImgUrl(),viewHolder.imgView);
		listGuige=list.get(position).getGuige();
		listDanjia=list.get(position).getDanjia();
		// Reset before joining because these fields are shared by all rows.
		guige="";
		danjia="";
		for (String item : listGuige) {
			guige=guige+"/"+item;
		}
		for (String item : listDanjia) {
			danjia=danjia+"/"+item;
		}
		// Each item is prefixed with a slash, so the first slash is dropped here: [500g, 1kg]
		// becomes /500g/1kg and then 500g/1kg; an empty list shows empty text.
		viewHolder.tv_standard.setText(guige.replaceFirst("/", ""));
		viewHolder.tv_price.setText(danjia.replaceFirst("/", ""));
		viewHolder.tv_name.setText(list.get(position).getMingchen().toString());
		return convertView;
	}
	
	class ViewHolder{
		ImageView imgView;
		TextView tv_name;
		TextView tv_standard;
		TextView tv_price;
	}

}
