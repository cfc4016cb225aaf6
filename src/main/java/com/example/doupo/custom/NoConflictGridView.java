/*
 * Overrides only onMeasure; the three constructors pass straight through to GridView.
 */
package com.example.doupo.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 放在ScrollView里的GridView：按全部内容的高度测量，不再自己滚动，与外层滚动不冲突
 */
public class NoConflictGridView extends GridView {

	public NoConflictGridView(Context context) {
		super(context);
	}

	public NoConflictGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoConflictGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A measure spec keeps its mode in the top two bits, so the size is shifted right by two
		// to fit; AT_MOST with that bound lets the grid report its full content height.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
