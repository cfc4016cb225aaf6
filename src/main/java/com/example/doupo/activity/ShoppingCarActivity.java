/*
 * Shows the signed-in user's shopping cart from Bmob and lets them edit it, delete rows and go on
 * to order confirmation. searchShoppingCar loads the cart rows, then runs one image query per row;
 * each reply posts message 1 to handler, which finishes the refresh once all replies are counted.
 * The static list, imgUrl and checkedlist are shared with ShopCarAdapter and kept index-aligned by
 * row position. Edits stay local until tvSave runs updateShoppingCar, which deletes rows queued in
 * deletelist before batch-updating the remaining ones.
 */
package com.example.doupo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindCallback;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.example.doupo.AnalysisJson;
import com.example.doupo.R;
import com.example.doupo.adapter.ShopCarAdapter;
import com.example.doupo.info.MainBean;
import com.example.doupo.info.MyUser;
import com.example.doupo.info.shoppingCar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ShoppingCarActivity extends BaseActivity {

	PullToRefreshScrollView scrollView;
	RelativeLayout numChangeLayout, changeLayout, saveLayout;
	TextView tvChange, tvSave;
	CheckBox boxAllChecked;

	ListView listView;
	Button btnUpOrder, btnDelete, btnSeeAround;
	LinearLayout layoutEmpty;

	ProgressDialog dialog;

	/**
	 * Time of the last back press, in milliseconds, used by onBackPressed to detect a second press
	 * within two seconds.
	 */
	private long pressedTime = 0;

	public static boolean numVisibleFlag = false;
	public static boolean clickBoxFlag = false;
	boolean firstRunFlag = true;

	/**
	 * itemNum holds the row count of the last cart query; itemNumHandler counts image replies
	 * until it reaches itemNum.
	 */
	int itemNum;
	int itemNumHandler;
	int notUpGoodsNum;
	List<String> imgUrl;
	List<shoppingCar> deletelist;
	List<Integer> delPositionList;
	/**
	 * Per-position selection flags for the adapter, pre-filled with 1000 false entries rather than
	 * sized to the cart.
	 */
	List<Boolean> checkedlist;
	List<MainBean> analysisResult;
	static List<shoppingCar> list = new ArrayList<shoppingCar>();
	ShopCarAdapter adapter;

	public ShoppingCarActivity() {
		itemNum = 0;
		itemNumHandler = 0;
		notUpGoodsNum = 0;
		imgUrl = new ArrayList<String>();
		deletelist = new ArrayList<shoppingCar>();
		delPositionList = new ArrayList<Integer>();
		checkedlist = new ArrayList<Boolean>();
		analysisResult = new ArrayList<MainBean>();
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.aty_shopcar);
		initView();
		list.clear(); // list is static and outlives the screen; a new cart loads it afresh
		searchShoppingCar();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onCreate already cleared the list and ran the first query, so only later starts reload,
		// and they clear the lists first to avoid duplicate rows.
		if (!firstRunFlag) {
			list.clear();
			imgUrl.clear();
			deletelist.clear(); // 重新载入的行又显示出来，不再待删
			searchShoppingCar();
		}
		firstRunFlag = false;
		adapter.notifyDataSetChanged(); // 刷新列表显示
	}

	private void initView() {
		layoutEmpty = (LinearLayout) findViewById(R.id.layoutEmpty);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.freshScrollView);
		listView = (ListView) findViewById(R.id.lvShopCar);

		numChangeLayout = (RelativeLayout) findViewById(R.id.layoutNumChange);
		changeLayout = (RelativeLayout) findViewById(R.id.layoutChange);
		saveLayout = (RelativeLayout) findViewById(R.id.layoutSave);
		tvChange = (TextView) findViewById(R.id.tvChange);
		tvSave = (TextView) findViewById(R.id.tvSave);
		btnUpOrder = (Button) findViewById(R.id.btnUpOrder);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		btnSeeAround = (Button) findViewById(R.id.btnSeeAround);
		boxAllChecked = (CheckBox) findViewById(R.id.boxAllChecked);

		tvChange.setVisibility(View.GONE);
		btnUpOrder.setEnabled(false);
		btnUpOrder.setBackgroundResource(R.drawable.jiesuan1);
		listView.setClickable(false);

		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		scrollView.setOnRefreshListener(orl);
		tvChange.setOnClickListener(ocl);
		tvSave.setOnClickListener(ocl);
		btnUpOrder.setOnClickListener(ocl);
		btnDelete.setOnClickListener(ocl);
		btnSeeAround.setOnClickListener(ocl);
		boxAllChecked.setOnClickListener(ocl); // 在onClick中记录手动点击
		boxAllChecked.setOnCheckedChangeListener(occl); // 监听checkbox状态

		checkedlist.clear();
		// Pre-filling lets checkedlist.set(i, ...) in occl work for any row index below 1000
		// without growing the list.
		for (int i = 0; i < 1000; i++) {
			checkedlist.add(i, false); // 初始化checkbox全部为未选中状态
		}
		adapter = new ShopCarAdapter(ShoppingCarActivity.this, list, imgUrl,
				deletelist, checkedlist, handler);
		listView.setAdapter(adapter);
	}

	/**
	 * Enables checkout only if at least one row has a buy quantity other than "0": with 3 rows of
	 * which 2 are "0", 2 != 3 enables it; an empty cart gives 0 == 0 and disables it.
	 */
	private void btnUpOrderFlag() {
		for (shoppingCar mShoppingCar : list) {
			if (mShoppingCar.getBuyQuantity().equals("0")) {
				notUpGoodsNum++;
			}
		}

		if (notUpGoodsNum != list.size()) {
			btnUpOrder.setEnabled(true);
			btnUpOrder.setBackgroundResource(R.drawable.btn_jiesuan);
		} else {
			btnUpOrder.setEnabled(false);
			btnUpOrder.setBackgroundResource(R.drawable.jiesuan1);
		}

		// notUpGoodsNum is a field, so it is reset here or the next call would start from the old
		// count.
		notUpGoodsNum = 0;
	}

	private void searchShoppingCar() {
		showProgressDialog();
		MyUser user = BmobUser.getCurrentUser(this, MyUser.class);
		BmobQuery<shoppingCar> query = new BmobQuery<shoppingCar>();
		query.addWhereEqualTo("user", user);
		query.findObjects(this, new FindListener<shoppingCar>() {
			@Override
			public void onSuccess(List<shoppingCar> object) {
				itemNum = object.size();
				if (itemNum == 0) {
					layoutEmpty.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					tvChange.setVisibility(View.GONE);
					btnUpOrder.setEnabled(false);
					btnUpOrder.setBackgroundResource(R.drawable.jiesuan1);
					scrollView.onRefreshComplete();
					dialog.dismiss();
				} else {
					layoutEmpty.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					// Fills imgUrl with one placeholder per row so each image reply can set its
					// own index, whatever order the replies arrive in.
					for (int i = 0; i < itemNum; i++) {
						imgUrl.add("xxx");
					}

					// Passing i ties each reply to its row; the dialog and refresh spinner stay up
					// until handler has counted all itemNum replies.
					for (int i = 0; i < itemNum; i++) {
						searchImgurl(object.get(i).getGoodsTableName(),
								object.get(i).getGoodsName(), i);
					}
					list.addAll(object);
				}
			}

			@Override
			public void onError(int code, String msg) {
				// Only this exact English network message is swapped for the Chinese text; any
				// other message is shown as received.
				if (msg.equals("The network is not available,please check your network!")) {
					msg = "该网络不可用，请检查您的网络！";
				}
				Toast.makeText(ShoppingCarActivity.this, "查询失败：" + msg,
						Toast.LENGTH_SHORT).show();
				scrollView.onRefreshComplete();
				dialog.dismiss();
			}
		});
	}

	private void searchImgurl(String tableName, String name,
			final int imgLocation) {
		BmobQuery<MainBean> query = new BmobQuery<MainBean>(tableName);
		query.addWhereEqualTo("mingcheng", name);
		if (tableName.equals("canliao-xishipeiliao")
				|| tableName.equals("canliao-jiangliao")
				|| tableName.equals("canliao-xiangliao")
				|| tableName.equals("canliao-mimianyou")
				|| tableName.equals("canliao-ganza")) {

		}
		// Uses the first match from the goods table as the row's image, leaving the placeholder
		// when nothing matches; both success and failure post message 1 so handler's count always
		// advances.
		query.findObjects(this, new FindCallback() {

			@Override
			public void onSuccess(JSONArray arg0) {
				if (arg0 != null) {
					analysisResult = AnalysisJson.analysisJson(arg0);
					if (analysisResult.size() != 0)
						imgUrl.set(imgLocation, analysisResult.get(0)
								.getImgUrl());
				}
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onFailure(int arg0, String msg) {
				if (msg.equals("The network is not available,please check your network!")) {
					msg = "该网络不可用，请检查您的网络！";
				}
				Toast.makeText(ShoppingCarActivity.this, "Imgurl查询失败：" + msg,
						Toast.LENGTH_SHORT).show();
				// Puts the placeholder back so the row keeps an entry at its index even after a
				// failed lookup.
				imgUrl.set(imgLocation, "xxx");
				handler.sendEmptyMessage(1);
			}
		});
	}

	private void updateShoppingCar() {
		showProgressDialog();
		// Deletes the marked rows first and saves the rest only after that succeeds. If the delete
		// fails, nothing is saved, the dialog closes and the rows stay marked for the next save.
		if (deletelist.size() != 0) {
			List<BmobObject> deleteList = new ArrayList<BmobObject>();
			for (shoppingCar sc : deletelist) {
				deleteList.add(sc);
			}
			new BmobObject().deleteBatch(this, deleteList, new DeleteListener() {
				@Override
				public void onSuccess() {
					deletelist.clear();
					submitShoppingCar();
				}
				@Override
				public void onFailure(int c, String s) {
					Toast.makeText(ShoppingCarActivity.this, "保存失败，请重试", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			});
		} else {
			submitShoppingCar();
		}
	}

	private void submitShoppingCar() {
		List<BmobObject> updateList = new ArrayList<BmobObject>();
		// Every remaining row is sent in one batch, whether or not it was changed in edit mode.
		for (shoppingCar sc : list) {
			updateList.add(sc);
		}
		new BmobObject().updateBatch(this, updateList, new UpdateListener() {
			@Override
			public void onSuccess() {
				if (list.size() == 0) {
					layoutEmpty.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					tvChange.setVisibility(View.GONE);
					btnUpOrder.setEnabled(false);
					btnUpOrder.setBackgroundResource(R.drawable.jiesuan1);
				}
				// Leaves edit mode only after the server accepts the batch; on failure the edit
				// controls stay visible so the user can retry.
				numVisibleFlag = false;
				changeLayout.setVisibility(View.VISIBLE);
				tvChange.setVisibility(View.VISIBLE);
				tvSave.setVisibility(View.GONE);
				saveLayout.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				btnUpOrderFlag();
				dialog.dismiss();
			}
			@Override
			public void onFailure(int c, String s) {
				Toast.makeText(ShoppingCarActivity.this, "保存失败，请重试", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Runs on the main thread's looper and updates views from query results and from messages 10
	 * and 11.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				itemNumHandler++;
				// Example: with 3 rows, the first two replies only raise itemNumHandler to 1 and
				// 2; the third matches itemNum, clears selections, redraws and resets the counter
				// to 0 for the next load.
				if (itemNum == itemNumHandler) {
					checkedlist.clear();
					for (int i = 0; i < 1000; i++) {
						checkedlist.add(i, false);
					}
					scrollView.onRefreshComplete();
					adapter.notifyDataSetChanged();
					// While numVisibleFlag is set the screen is in edit mode, so the edit button
					// stays hidden.
					if (numVisibleFlag == false)
						tvChange.setVisibility(View.VISIBLE);
					btnUpOrderFlag();
					itemNumHandler = 0;
					dialog.dismiss();
				}
				break;
			case 10:
				// Setting the all-checked box from code also fires occl, which marks every row as
				// selected.
				boxAllChecked.setChecked(true);
				break;
			case 11:
				boxAllChecked.setChecked(false);
				break;

			default:
				break;
			}
		}
	};

	View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvChange:
				Toast.makeText(ShoppingCarActivity.this, "修改后记得保存哦...",
						Toast.LENGTH_SHORT).show();
				numVisibleFlag = true;
				btnDelete.setEnabled(true);
				btnDelete.setBackgroundResource(R.drawable.btn_jiesuan);
				changeLayout.setVisibility(View.GONE);
				tvChange.setVisibility(View.GONE);
				tvSave.setVisibility(View.VISIBLE);
				saveLayout.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				break;
			case R.id.tvSave:
				updateShoppingCar();
				break;
			case R.id.btnDelete:
				// Scans from the highest index down, so delPositionList holds positions in
				// descending order: with rows 1 and 3 checked it holds [3, 1].
				for (int i = checkedlist.size(); i > 0; i--) {
					if (checkedlist.get(i - 1) == true) {
						deletelist.add(list.get(i - 1));
						delPositionList.add(i - 1);
					}
				}
				// Removing the higher position first keeps the lower ones valid; removing 1 first
				// would shift the old row 3 to index 2. The rows only leave the local lists here
				// and are deleted on the server at the next save.
				for (int i = 0; i < delPositionList.size(); i++) {
					int removePosition = delPositionList.get(i);
					checkedlist.remove(removePosition);
					list.remove(removePosition);
					imgUrl.remove(removePosition);
				}
				adapter.notifyDataSetChanged();
				delPositionList.clear();
				break;
			case R.id.btnSeeAround:
				MainActivity.radioGroup.check(R.id.rabtn_index);
				break;
			case R.id.btnUpOrder:
				Intent intent = new Intent(ShoppingCarActivity.this,
						SureOrderActivity.class);
				startActivity(intent);
				break;
			case R.id.boxAllChecked:
				// Records that the box was touched by the user, which occl needs before an uncheck
				// clears every row.
				clickBoxFlag = true;
				break;

			default:
				break;
			}
		}
	};

	PullToRefreshBase.OnRefreshListener<ScrollView> orl = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// Clears before reloading because searchShoppingCar appends to list and imgUrl; the
			// immediate redraw shows the emptied list until the query replies.
			list.clear();
			imgUrl.clear();
			deletelist.clear(); // 重新载入的行又显示出来，不再待删
			searchShoppingCar();
			adapter.notifyDataSetChanged();
		}
	};

	CompoundButton.OnCheckedChangeListener occl = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Checking selects every current row. Unchecking clears them only after clickBoxFlag
			// has been set by a user click, so a code-driven uncheck before that leaves each row's
			// selection as it is.
			if (isChecked) {
				for (int i = 0; i < list.size(); i++) {
					checkedlist.set(i, true);
				}
			} else if (!isChecked && clickBoxFlag == true) {
				for (int i = 0; i < list.size(); i++) {
					checkedlist.set(i, false);
				}
			}
			adapter.notifyDataSetChanged();
		}

	};

	/**
	 * Each call creates and shows a new dialog and stores it in the field, so later dismiss calls
	 * close only the most recent one.
	 */
	private void showProgressDialog() {
		dialog = new ProgressDialog(this, R.style.dialog);
		dialog.show();
		Window wd = dialog.getWindow();
		WindowManager.LayoutParams lp = wd.getAttributes();
		// Alpha 1.0 makes the dialog window fully opaque.
		lp.alpha = 1.0f;
		wd.setAttributes(lp);
		dialog.setContentView(R.layout.progressdialog);
	}

	@Override
	public void onBackPressed() { // 双击返回键退出应用程序
		long nowTime = System.currentTimeMillis();
		// Example: a press at 10000 ms after one at 8500 ms is 1500 ms apart, within 2000, so the
		// app exits; at 11000 ms it would only show the toast and restart the window.
		if (nowTime - pressedTime > 2000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			pressedTime = nowTime;
		} else {
			finish();
			// System.exit ends the whole process, not just this screen.
			System.exit(0);
		}
	}
}
