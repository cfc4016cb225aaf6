/*
 * Category screen: each category button or sub-item label maps, in onClick, to a top-level
 * category and a detail keyword that are passed to Fenlei_listActivity, and some details also
 * carry an extra keyword. The intent_flag extra sets the screen's role: opened with "moregoods" it
 * shows a back button and Back behaves normally; otherwise the button is hidden and Back needs two
 * presses within two seconds to end the process.
 */
package com.example.doupo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.doupo.R;

public class FenleiActivity extends BaseActivity {
	/**
	 * true only when the screen was opened with intent_flag "moregoods".
	 */
	private boolean back_flag;
	private ImageButton back_img;
	/**
	 * Time in ms of the Back press that last showed the exit hint; starting at 0 makes the first
	 * press always show it.
	 */
	private long pressedTime = 0;
	private String intent_flag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_fenlei);
		back_img = (ImageButton) findViewById(R.id.imgbtnBack);
		back_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// With no extras getExtras returns null and the exception is swallowed, leaving
		// intent_flag as "".
		try {
			intent_flag = getIntent().getExtras().getString("intent_flag");
		} catch (Exception e) {
		}

		if ("moregoods".equals(intent_flag)) {
			back_flag = true;
			back_img.setVisibility(View.VISIBLE);
		} else {
			back_img.setVisibility(View.GONE);
			back_flag = false;
		}
	}

	/**
	 * Every view clicked here is cast to TextView before the switch, so each one must be a
	 * TextView or the cast throws.
	 */
	public void onClick(View view) {
		
		String classify_sign = null;
		String classifyDetail = null;
		TextView tv = (TextView) view;
		
		switch (view.getId()) {
		// The two buttons of a category (here btn_sea and btnsea) open its default detail, while
		// numbered labels pass their own displayed text as the detail.
		case R.id.btn_sea:
			classify_sign = "海鲜";
			classifyDetail="虾";

			break;
		case R.id.btnsea:
			classify_sign = "海鲜";
			classifyDetail="虾";

			break;
		case R.id.tv_sea1:
			classify_sign = "海鲜";
			classifyDetail = tv.getText().toString();
			break;
		case R.id.tv_sea2:
			classify_sign = "海鲜";
			classifyDetail = tv.getText().toString();

			break;
		case R.id.tv_sea3:
			classify_sign = "海鲜";
			classifyDetail = tv.getText().toString();

			break;
		case R.id.tv_sea4:
			classify_sign = "海鲜";
			classifyDetail = tv.getText().toString();

			break;
		// The frozen-goods default detail comes from a string resource.
		case R.id.btn_dongPin:
			classify_sign = "冻品";
			classifyDetail=getString(R.string.classifyList_DPsea);
			break;
		case R.id.btnDongPin:
			classify_sign = "冻品";
			classifyDetail=getString(R.string.classifyList_DPsea);

			break;
		case R.id.tv_dongPin1:
			classify_sign = "冻品";
			classifyDetail = tv.getText().toString();

			break;
		case R.id.tv_dongPin2:
			classify_sign = "冻品";
			classifyDetail = tv.getText().toString();

			break;
		case R.id.tv_dongPin3:
			classify_sign = "冻品";
			classifyDetail = tv.getText().toString();

			break;
		case R.id.tv_dongPin4:
			classify_sign = "冻品";
			classifyDetail = tv.getText().toString();

			break;
		case R.id.tv_dongPin5:
			classify_sign = "冻品";
			classifyDetail = tv.getText().toString();

			break;

			
			
		case R.id.btn_meal:
			classify_sign = "餐料";
			classifyDetail="酱料";
			break;
		case R.id.btnMeal:
			classify_sign = "餐料";
			classifyDetail="酱料";
			break;
		case R.id.tv_meal1:
			classify_sign = "餐料";
			classifyDetail = tv.getText().toString();

			break;
		case R.id.tv_meal2:
			classify_sign = "餐料";
			classifyDetail = tv.getText().toString();

			break;
		case R.id.tv_meal3:
			classify_sign = "餐料";
			classifyDetail = tv.getText().toString();

			break;
		case R.id.tv_meal4:
			classify_sign = "餐料";
			classifyDetail = tv.getText().toString();

			break;
		case R.id.tv_meal5:
			classify_sign = "餐料";
			classifyDetail = tv.getText().toString();

			break;
			
			
			
		// btn_beef reads its default detail from a resource, while btnBeef uses a literal name.
		case R.id.btn_beef:
			classify_sign = "牛肉";
			classifyDetail=getString(R.string.classifyList_beef1);
			break;
		case R.id.btnBeef:
			classify_sign = "牛肉";
			classifyDetail="雪龙黑牛";
			break;
		case R.id.tv_beef1:
			classify_sign = "牛肉";
			classifyDetail = tv.getText().toString();

			break;
		case R.id.tv_beef2:
			classify_sign = "牛肉";
			classifyDetail = tv.getText().toString();

			break;
		case R.id.tv_beef3:
			classify_sign = "牛肉";
			classifyDetail = tv.getText().toString();

			break;
			
		case R.id.tv_beef4:
			classify_sign = "牛肉";
			classifyDetail = tv.getText().toString();

			break;
			
		case R.id.tv_beef5:
			classify_sign = "牛肉";
			classifyDetail = tv.getText().toString();

			break;

		default:
			break;
		}
		// Five detail names also send a classifyOriginal keyword, e.g. "酱料" from the meal buttons
		// adds "酱油醋"; any other detail sends only the category and detail.
		if (classifyDetail.equals("酱料")) {
			Log.e("---------", classifyDetail + "被点");
			Intent intent = new Intent(this, Fenlei_listActivity.class);
			intent.putExtra("classify_sign", classify_sign);
			intent.putExtra("classifyDetail", classifyDetail);
			intent.putExtra("classifyOriginal", "酱油醋");
			startActivity(intent);
		} else if (classifyDetail.equals("香料")) {
			Log.e("---------", classifyDetail + "被点");
			Intent intent = new Intent(this, Fenlei_listActivity.class);
			intent.putExtra("classify_sign", classify_sign);
			intent.putExtra("classifyDetail", classifyDetail);
			intent.putExtra("classifyOriginal", "香辛料");
			startActivity(intent);
		} else if (classifyDetail.equals("米面油")) {
			Log.e("---------", classifyDetail + "被点");
			Intent intent = new Intent(this, Fenlei_listActivity.class);
			intent.putExtra("classify_sign", classify_sign);
			intent.putExtra("classifyDetail", classifyDetail);
			intent.putExtra("classifyOriginal", "面粉");
			startActivity(intent);
		} else if (classifyDetail.equals("干杂")) {
			Log.e("---------", classifyDetail + "被点");
			Intent intent = new Intent(this, Fenlei_listActivity.class);
			intent.putExtra("classify_sign", classify_sign);
			intent.putExtra("classifyDetail", classifyDetail);
			intent.putExtra("classifyOriginal", "干货");
			startActivity(intent);
		} else if (classifyDetail.equals("西式配料")) {
			Log.e("---------", classifyDetail + "被点");
			Intent intent = new Intent(this, Fenlei_listActivity.class);
			intent.putExtra("classify_sign", classify_sign);
			intent.putExtra("classifyDetail", classifyDetail);
			intent.putExtra("classifyOriginal", "奶脂");
			startActivity(intent);
		} else {
			Log.e("---------", classifyDetail + "被点");
			Intent intent = new Intent(this, Fenlei_listActivity.class);
			intent.putExtra("classify_sign", classify_sign);
			intent.putExtra("classifyDetail", classifyDetail);
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {

		// In "moregoods" mode Back just closes this screen.
		if (back_flag) {
			super.onBackPressed();
		} else {

			long nowTime = System.currentTimeMillis();
			// Example: a press at time t shows the hint and sets pressedTime to t; a second press
			// at t+1500 is within 2000 ms, so the activity finishes and System.exit(0) ends the
			// process, while one at t+2500 shows the hint again and restarts the window.
			if (nowTime - pressedTime > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				pressedTime = nowTime;
			} else {
				finish();
				System.exit(0);
			}
		}
	}
}
