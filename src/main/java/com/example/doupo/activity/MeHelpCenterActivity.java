/*
 * Static help screen: onCreate binds two TextViews and fills them with two fixed paragraphs. One
 * describes the ingredient supply service and the other explains how to report delivery problems.
 * The back handler just finishes.
 */
package com.example.doupo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.doupo.R;

public class MeHelpCenterActivity extends BaseActivity {

	TextView tvHC1;
	TextView tvHC2;
	
	/**
	 * The leading tab characters indent the first line of each paragraph.
	 */
	String ch1 = "\t\t豆粕食材APP是一款专业的后厨原材料供应平台，齐全的原材料种类,我们有海鲜、冻品、肉类、餐料等等，"
			+ "包含了各种类型餐饮经营模式客户"
			+ "的主要食材原料。可为餐饮企业节省原材料成本，节约采购时间。";
	String ch2 = "\t\t退换货：当您收到商品时，请核对该商品的数量与质量，若遇到少货、破碎、错货等问题时直接联系给您配送的送货员"
			+ "，他会第一时间为您解决。";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_me_helpcenter);
		initView();
		tvHC1.setText(ch1);
		tvHC2.setText(ch2);
	}
	private void initView() {
		tvHC1 = (TextView) findViewById(R.id.tvHC1);
		tvHC2 = (TextView) findViewById(R.id.tvHC2);
	}
	public void onClick_back(View view){
		finish();
	}
}
