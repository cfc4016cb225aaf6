/*
 * Loads the logged-in user's coupons and lists them. onCreate binds a CouponAdapter to an empty
 * list and then queries the _User table for the row whose objectId matches the current user. On
 * success, AnalysisJson.analysisUserCoupon turns the raw JSON array into integers that replace the
 * list contents, and the adapter is notified. CommenTools' progress dialog is shown before the
 * query and dismissed in both callbacks.
 */
package com.example.doupo.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindCallback;

import com.example.doupo.AnalysisJson;
import com.example.doupo.R;
import com.example.doupo.Tools.CommenTools;
import com.example.doupo.adapter.CouponAdapter;
import com.example.doupo.info.MyUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MeCouponActivity extends BaseActivity {

	ListView listView;
	CouponAdapter adapter;
	List<Integer> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_me_coupon);
		initView();
		// 查询优惠券
		SearchCoupon();
	}
	
	private void initView() {
		// This list instance is later cleared and refilled in place rather than replaced, and then
		// the adapter is notified.
		list = new ArrayList<Integer>();
		listView = (ListView) findViewById(R.id.lvCoupon);
		adapter = new CouponAdapter(this, list);
		listView.setAdapter(adapter);
	}
	public void onClick(View view){
		switch(view.getId()){
		case R.id.imgbtn_back:
			finish();
			break;
		}
	}
	private void SearchCoupon() {
		CommenTools.showProgressDialog(this);
		// The filter on the unique objectId means the result normally holds just the current
		// user's row. This FindCallback returns a raw JSONArray, which is why parsing is handed to
		// AnalysisJson.
		BmobQuery<MyUser> query = new BmobQuery<MyUser>("_User");
		String objectId = BmobUser.getCurrentUser(this).getObjectId().toString();
		query.addWhereEqualTo("objectId", objectId);
		query.findObjects(this, new FindCallback() {
			
			@Override
			public void onSuccess(JSONArray arg0) {
				// Clearing first keeps a repeated successful query from duplicating entries.
				list.clear();
				list.addAll(AnalysisJson.analysisUserCoupon(arg0));
				adapter.notifyDataSetChanged();
				CommenTools.dismissDialog();
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				CommenTools.dismissDialog();
				Toast.makeText(MeCouponActivity.this, "查询失败,请返回重试", Toast.LENGTH_SHORT).show();
				Log.e("-----------", "优惠券查询error="+arg1);
			}
		});
	}
}
