/*
 * Shows the aty_integral layout and closes the screen when onClick_back is called from the view.
 */
package com.example.doupo.activity;

import android.os.Bundle;
import android.view.View;

import com.example.doupo.R;

/**
 * 积分页面
 * 
 * 
 */
public class IntegralActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_integral);
	}

	/**
	 * 返回点击事件
	 */
	public void onClick_back(View view) {
		finish();
	}
}
