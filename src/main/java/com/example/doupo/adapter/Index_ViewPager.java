/*
 * Pager adapter whose list holds drawable resource ids; each page is a new ImageView showing one
 * of them, stretched to fit.
 */
package com.example.doupo.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 首页广告图轮播适配器，每页一张本地图片
 */
public class Index_ViewPager extends PagerAdapter {
	ArrayList<Integer> list;
	Context context;

	public Index_ViewPager(ArrayList<Integer> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The list must contain valid resource ids; the image is set synchronously, with no loader
		// involved.
		imageView.setImageResource(list.get(position));
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The page key is the view, so removing it frees the page.
		container.removeView((View) object);
	}

}
