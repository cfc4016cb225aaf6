/*
 * Tab host with five tabs, each an activity started by intent and selected by a string tag; the
 * bottom RadioGroup drives the tabs through one listener. The last three tabs go through
 * showUserTab, which sends a logged-out user to the login screen and re-checks the first button,
 * so that listener fires again and shows the index tab.
 */
package com.example.doupo.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.bmob.v3.BmobUser;

import com.example.doupo.R;

/**
 * 主界面：底部五个单选按钮切换首页、分类、购物车、订单、我的
 * 
 */
public class MainActivity extends TabActivity {

	/**
	 * 底部切换按钮组，其他界面用它切换页面（如 radioGroup.check(R.id.rabtn_index)）
	 */
	public static RadioGroup radioGroup;
	private TabHost tabHost;

	RadioGroup.OnCheckedChangeListener occl = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// check() also reports the button it unchecks: act only for the checked one.
			if (!((RadioButton) group.findViewById(checkedId)).isChecked()) return;
			switch (checkedId) {
			case R.id.rabtn_index:
				tabHost.setCurrentTabByTag("index");
				break;
			case R.id.rabtn_fenlei:
				tabHost.setCurrentTabByTag("fenlei");
				break;
			case R.id.rabtn_shopcar:
				showUserTab("shopcar");
				break;
			case R.id.rabtn_order:
				showUserTab("order");
				break;
			case R.id.rabtn_me:
				showUserTab("me");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		tabHost = getTabHost();
		addTab("index", IndexActivity.class);
		addTab("fenlei", FenleiActivity.class);
		addTab("shopcar", ShoppingCarActivity.class);
		addTab("order", OrderActivity.class);
		addTab("me", MeActivity.class);
		// radioGroup is static and assigned here, so other screens can use it only after this
		// activity has been created.
		radioGroup = (RadioGroup) findViewById(R.id.tab_radioGroup);
		radioGroup.setOnCheckedChangeListener(occl);
		tabHost.setCurrentTabByTag("index");
	}

	/**
	 * The tag is both the indicator text and the key setCurrentTabByTag looks up, so it must match
	 * the strings in the listener.
	 */
	private void addTab(String tag, Class<?> cls) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tag)
				.setContent(new Intent(this, cls)));
	}

	/**
	 * 购物车、订单、我的需要登录：未登录时打开登录页并回到首页
	 */
	private void showUserTab(String tag) {
		if (BmobUser.getCurrentUser(this) == null) {
			startActivity(new Intent(this, LoginActivity.class));
			// check() re-enters the listener with rabtn_index, which switches the tab to index;
			// the requested tab is not shown.
			radioGroup.check(R.id.rabtn_index);
		} else {
			tabHost.setCurrentTabByTag(tag);
		}
	}
}
