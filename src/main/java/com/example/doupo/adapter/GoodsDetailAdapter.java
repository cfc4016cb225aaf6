/*
 * Pager adapter that makes one full-size ImageView per URL in the list and has ImageLoader fill
 * it.
 */
package com.example.doupo.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 商品详情的图片轮播适配器,每页一张由ImageLoader加载的图片
 */
public class GoodsDetailAdapter extends PagerAdapter{
	Context context;
	List<String> list;
	
	public GoodsDetailAdapter(Context context,List<String> list) {
		this.context=context;
		this.list=list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so identity decides which view
		// belongs to a page.
		return view==object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A new view is built for every page the pager asks for; destroyItem removes it again, so
		// nothing is cached here.
		ImageView imageView=new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader.getInstance().displayImage(list.get(position), imageView);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
