/*
 * Shows one order passed in the launching intent under "content", listing its goods rows in a
 * ListView with a header (order number, time, phone, total) and an optional footer for attached
 * goods. The user can delete checked rows, cancel the whole order, save delivery quantities and
 * edit the attached goods. The order's flag string picks the mode: "0" shows the change bar, hides
 * the total and makes attached goods editable; other flags lock editing. checkList and handler are
 * handed to the adapter; the handler turns the checked state into the delete button's enabled
 * state. Each server write first opens the progress dialog, and the write's callbacks close it.
 * Attached goods move between the JSON string attachGoodsJsonStr and rows of five EditTexts inside
 * ll_attachItem.
 */
package com.example.doupo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.UpdateListener;

import com.example.doupo.JsonEntity.AttachItem;
import com.example.doupo.JsonEntity.RootClass;
import com.example.doupo.R;
import com.example.doupo.adapter.OrderDetailAdapter;
import com.example.doupo.info.order;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailActivity extends BaseActivity {
	OrderDetailAdapter adapter;
	ListView listView;
	LinearLayout footerLayout;
	RelativeLayout headLayout;
	LinearLayout layoutChange;
	LinearLayout layoutSumPrice;
	TextView textViewStandard;
	TextView tvSumPrice;
	Button btnDelete;
	order mOrder;
	List<order> contentList = new ArrayList<order>();
	/**
	 * One Boolean per goods row, by the same index as the order's goods lists; the adapter gets
	 * this same list object, and deleteSome removes entries from it.
	 */
	List<Boolean> checkList = new ArrayList<Boolean>();
	int uncheckedNum = 0;

	TextView tvOrderNum;
	TextView tvCreatOrderTime;
	TextView tvPhone;
	/**
	 * Set by initView, true when the flag is "0"; initContent skips the totals when it is true, so
	 * initView must run first.
	 */
	boolean visibilityFlag = false;

	List<String> unitPriceList = new ArrayList<String>();
	List<String> deliveryNumList = new ArrayList<String>();
	float unitPrice = 0;
	float deliveryNum = 0;
	float sumPrice = 0;
	float sum = 0;
	/**
	 * Running total rounded to two decimals, e.g. 12.345 becomes 1234.5, rounds to 1235, then
	 * 12.35.
	 */
	float mSunPrice;
	
	/**
	 * Replaced by every showProgressDialog call; the callbacks dismiss whichever dialog was
	 * created last.
	 */
	ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_orderdetail);
		// Every later step dereferences mOrder and its flag, so starting this screen without the
		// "content" extra fails here.
		mOrder = (order) getIntent().getSerializableExtra("content");
		initView();
		initContent();
		if (mOrder.getFlag().equals("0")) {
			layoutChange.setVisibility(View.VISIBLE);
		} else {
			layoutChange.setVisibility(View.GONE);
			// Flags "2" and "3" only change the header's standard-column label; other non-"0"
			// flags keep the layout text.
			if (mOrder.getFlag().equals("2") || mOrder.getFlag().equals("3")) {
				textViewStandard.setText("小计");
			}
		}
		// Nothing is checked yet, so delete starts disabled until the handler sees a checked row.
		btnDelete.setEnabled(false);
		btnDelete.setBackgroundResource(R.drawable.gobuy1);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Redraws the rows from the shared order lists each time the screen becomes visible again.
		adapter.notifyDataSetChanged();
	}
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Example: [false, true, false] counts 2 unchecked, which is not 3, so delete is
				// enabled; an empty checkList gives 0 == 0 and keeps delete disabled.
				for (int i = 0; i < checkList.size(); i++) {
					if (checkList.get(i) == false) {
						uncheckedNum++;
					}

				}
				if (uncheckedNum == checkList.size()) {
					btnDelete.setEnabled(false);
					btnDelete.setBackgroundResource(R.drawable.gobuy1);
				} else {
					btnDelete.setEnabled(true);
					btnDelete.setBackgroundResource(R.drawable.btn_gobuy);
				}
				// uncheckedNum is a field reused by every message, so it is reset after each count.
				uncheckedNum = 0;
				break;

			default:
				break;
			}
		};
	};

	private void initView() {
		listView = (ListView) findViewById(R.id.lvOrderDetali);
		layoutChange = (LinearLayout) findViewById(R.id.layoutChange);
		btnDelete = (Button) findViewById(R.id.btnDelete);

		// The header and footer are inflated with no parent, because the ListView attaches them
		// itself.
		headLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.header_orderdetail, null);
		footerLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.footer_orderdetail, null);
		tvOrderNum = (TextView) headLayout.findViewById(R.id.tvOrderNum);
		tvCreatOrderTime = (TextView) headLayout
				.findViewById(R.id.tvCreatOrderTime);
		tvPhone = (TextView) headLayout.findViewById(R.id.tvOrderPhone);
		textViewStandard = (TextView) headLayout
				.findViewById(R.id.textViewStandard);
		layoutSumPrice = (LinearLayout) headLayout
				.findViewById(R.id.layoutSumPrice);
		tvSumPrice = (TextView) headLayout.findViewById(R.id.tvSumPrice);
		/**
		 * 附加好货
		 */
		rl_attachLayer = (RelativeLayout) findViewById(R.id.rl_attachLayer);
		ib_exit = (ImageButton) findViewById(R.id.ib_exit);
		ib_exit.setOnClickListener(onClickListener);
		bt_sureAttach = (Button) findViewById(R.id.bt_sureAttach);
		bt_sureAttach.setOnClickListener(onClickListener);
		/**
		 * 附加好货
		 */
		listView.addHeaderView(headLayout, null, true);
		// The footer appears only when attached goods hold real JSON; null, empty, or the
		// empty-array JSON leave it out.
		if(mOrder.getAttachGoods() != null &&
				!mOrder.getAttachGoods().equals("")&&
				!mOrder.getAttachGoods().equals("{\"attachItem\":[]}")){
			listView.addFooterView(footerLayout, null, false);
		}
		adapter = new com.example.doupo.adapter.OrderDetailAdapter(
				OrderDetailActivity.this, mOrder, checkList, handler);
		listView.setAdapter(adapter);

		if (mOrder.getFlag().equals("0")) {
			layoutSumPrice.setVisibility(View.GONE);
			visibilityFlag = true;
		} else {
			layoutSumPrice.setVisibility(View.VISIBLE);
			visibilityFlag = false;
		}

	}
	/**
	 * 附加好货
	 */
	private RelativeLayout rl_attachLayer;
	private ImageButton ib_exit;
	private Button bt_sureAttach;
	private String attachGoodsJsonStr;
	/**
	 * Closing with ib_exit hides the layer and drops the edits; bt_sureAttach reads the rows back
	 * into JSON.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.ib_exit){
				rl_attachLayer.setVisibility(View.GONE);
				
			}else if(v.getId()==R.id.bt_sureAttach){
				//获取父View中的count
				LinearLayout attachItemLayout = (LinearLayout) findViewById(R.id.ll_attachItem);
				
				RootClass root = new RootClass();
				List<AttachItem> list = new ArrayList<AttachItem>();
				// Each child is expected to be a LinearLayout of EditTexts in the order name, num,
				// unit, format, price, as dataAction builds them; any children past the fifth are
				// ignored.
				for(int i=0;i<attachItemLayout.getChildCount();i++){
					AttachItem attachItem = new AttachItem();
					Log.e("-----------", "子节点"+attachItemLayout.getChildAt(i));
					Log.e("------------", "子节点有"+((ViewGroup)attachItemLayout.getChildAt(i)).getChildCount()+"个子节点");
					LinearLayout itemLayout = (LinearLayout) attachItemLayout.getChildAt(i);
					int count = itemLayout.getChildCount();
					for(int j=0;j<count;j++){
						Log.e("-----------", "执行了。。。");
						if(j==0){
							EditText et0=(EditText)itemLayout.getChildAt(j);
							attachItem.setName(et0.getText().toString());
						}else if(j==1){
							EditText et1=(EditText)itemLayout.getChildAt(j);
							attachItem.setNum(et1.getText().toString());
						}else if(j==2){
							EditText et2=(EditText)itemLayout.getChildAt(j);
							attachItem.setUnit(et2.getText().toString());
						}else if(j==3){
							EditText et3=(EditText)itemLayout.getChildAt(j);
							attachItem.setFormat(et3.getText().toString());
						}else if(j==4){
							EditText et4=(EditText)itemLayout.getChildAt(j);
							Log.e("---------", "第5个数据"+et4.getText().toString());
							attachItem.setPrice(et4.getText().toString());
						}
					}
					list.add(attachItem);
				}
				root.setAttachItem(list);
				//使用gson包来进行对象与json的转换
				Gson gson = new Gson();
				// The JSON stays in this field only; it reaches the server when btnSave calls
				// saveBuyQuantity, and dataAction shows it on the next open.
				attachGoodsJsonStr = gson.toJson(root);//json数据
				
				Toast.makeText(OrderDetailActivity.this, "确定", Toast.LENGTH_SHORT).show();
				rl_attachLayer.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * 附加好货
	 */
	private void initContent() {
		tvOrderNum.setText(mOrder.getOrderNumber());
		tvCreatOrderTime.setText(mOrder.getCreatedAt().toString());
		if (mOrder.getDeliveryPhone() != null) {
			tvPhone.setText(mOrder.getDeliveryPhone().toString());
		}
		
		if (visibilityFlag == false) {
			// addAll appends, so this relies on initContent running once, from onCreate.
			unitPriceList.addAll(mOrder.getUnitPrice());
			deliveryNumList.addAll(mOrder.getDeliveryNum());
			for (int i = 0; i < unitPriceList.size(); i++) {
				sum = 0;
				String strUnitPrice  = unitPriceList.get(i);
				// Delivery quantities are read by the price list's index, so that list must be at
				// least as long as the price list.
				String strDeliveryNum = deliveryNumList.get(i);
				try {
					unitPrice = Float.parseFloat(strUnitPrice);
					deliveryNum = Float.parseFloat(strDeliveryNum);
				} catch (Exception e) {
					// An unparsable price or quantity stops the loop, leaving the sums from the
					// rows before it; the label below is still filled.
					break;
				}
				// Example: prices "2.5" and "4" with quantities "2" and "3" give 5 + 12 = 17.
				sum = unitPrice*deliveryNum;
				sumPrice += sum;
				mSunPrice = (float)(Math.round(sumPrice*100))/100;
			}
			// The label never shows the computed total: flag "1" shows a pending text, and other
			// flags show the sum stored on the order.
			if(mOrder.getFlag().equals("1")){
				tvSumPrice.setText("待定");
			}else {
				tvSumPrice.setText(""+mOrder.getSumPrice());
			}
		}

	}

	/**
	 * Dispatches clicks from several views by their id.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgbtn_back:
			 finish();
			break;
		case R.id.btnDeleteThisOrder:
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle("取消订单");
			builder1.setMessage("\t订单取消后将不可恢复，是否取消？");
			builder1.setPositiveButton("我要取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The progress dialog is shown before the request and is dismissed by
							// the success and failure callbacks.
							showProgressDialog();
							deleteThisOrder();
						}
					});
			// A null listener makes this button just close the dialog.
			builder1.setNegativeButton("不取消了", null);
			AlertDialog alert1 = builder1.create();
			alert1.show();
			break;
		case R.id.btnDelete:
			 showProgressDialog();
			deleteSome();
			break;
		case R.id.btnSave:
			showProgressDialog();
			saveBuyQuantity();
			break;
		case R.id.bt_seeAtatch:
			showAttachData();
			break;
		case R.id.layoutCallDelivery:
			// With no delivery phone, the tap does nothing.
			if (mOrder.getDeliveryPhone() != null) {
				callDelivery();
			}
			break;

		default:
			break;
		}
	}
	/**
	 * show 附加商品数据的layer
	 */
	private void showAttachData() {
		dataAction();
		//显示layer
		rl_attachLayer.setClickable(true);
		rl_attachLayer.setVisibility(View.VISIBLE);
	}
	/**
	 * 根据附加商品的JSON数据创建编辑控件
	 */
	private void dataAction() {
		LinearLayout attachItemLayout = (LinearLayout) findViewById(R.id.ll_attachItem);
		// Rows are rebuilt on every open, so without this clear each open would add duplicate
		// rows.
		attachItemLayout.removeAllViews();//刷新数据之前先清空原来的数据
		
		// The first open shows the order's stored JSON; after a confirm, the edited JSON is shown
		// instead.
		if(attachGoodsJsonStr == null){
			attachGoodsJsonStr = mOrder.getAttachGoods();
		}else if(attachGoodsJsonStr.equals(mOrder.getAttachGoods())){
			attachGoodsJsonStr = mOrder.getAttachGoods();
		}
		//解析JSon，在解析json之前判断是否有 JSon的数据。
		if(attachGoodsJsonStr != null && !attachGoodsJsonStr.equals("")){
			Gson gson = new Gson();
			RootClass table = gson.fromJson(attachGoodsJsonStr, RootClass.class);
			//在数据初步检查正常的情况下开始解析，本地创建EditText控件
			for(int i=0;i<table.getAttachItem().size();i++){
				String name = table.getAttachItem().get(i).getName();
				String num = table.getAttachItem().get(i).getNum();
				String unit = table.getAttachItem().get(i).getUnit();
				String format = table.getAttachItem().get(i).getFormat();
				String price = table.getAttachItem().get(i).getPrice();
				
				LinearLayout itemLayout = new LinearLayout(this);//存放单个附加商品的父容器
				// One LayoutParams object, width 0 with weight 1, is shared by all five fields so
				// they split the row equally.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.weight=1;//均分父容器
				//存放数据的子容器
				EditText et_name = new EditText(this);										//初始化数据控件
				et_name.setText(name);
				et_name.setMaxLines(1);
				et_name.setHorizontallyScrolling(true);//不到一定数值不会换行
				EditText et_num = new EditText(this);
				et_num.setText(num);
				et_num.setMaxLines(1);
				et_num.setHorizontallyScrolling(true);//不到一定数值不会换行
				EditText et_unit = new EditText(this);
				et_unit.setText(unit);
				et_unit.setMaxLines(1);
				et_unit.setHorizontallyScrolling(true);//不到一定数值不会换行
				EditText et_format = new EditText(this);
				et_format.setText(format);
				et_format.setMaxLines(1);
				et_format.setHorizontallyScrolling(true);//不到一定数值不会换行
				EditText et_price = new EditText(this);
				et_price.setText(price);
				et_price.setMaxLines(1);
				et_price.setHorizontallyScrolling(true);//不到一定数值不会换行
				
				et_name.setLayoutParams(lp);//赋值给子容器
				et_num.setLayoutParams(lp);
				et_unit.setLayoutParams(lp);
				et_format.setLayoutParams(lp);
				et_price.setLayoutParams(lp);
				//根据不同的订单动态实现是否数据的获取
				if (mOrder.getFlag().equals("0")) {
					et_name.setFocusable(true);
					et_num.setFocusable(true);
					et_unit.setFocusable(true);
					et_format.setFocusable(true);
					et_price.setFocusable(false);
				}else if(mOrder.getFlag().equals("1")){
					et_name.setFocusable(false);
					et_num.setFocusable(false);
					et_unit.setFocusable(false);
					et_format.setFocusable(false);
					et_price.setFocusable(false);
				}else{
					et_name.setFocusable(false);
					et_num.setFocusable(false);
					et_unit.setFocusable(false);
					et_format.setFocusable(false);
					et_price.setFocusable(false);
				}
				// This add order fixes the child indexes that the confirm handler maps back to
				// fields.
				itemLayout.addView(et_name);														//添加到父容器中
				itemLayout.addView(et_num);
				itemLayout.addView(et_unit);
				itemLayout.addView(et_format);
				itemLayout.addView(et_price);
				attachItemLayout.addView(itemLayout);															//添加到附加商品栏中
			}
		}
	}
	/**
	 * Removes the checked rows from the order's six goods lists and from checkList, then writes
	 * the six lists to the server.
	 */
	private void deleteSome() {
		List<String> goodsNameList = mOrder.getGoodsName();
		List<String> standardList = mOrder.getStandard();
		List<String> buyQuantityList = mOrder.getBuyQuantity();
		List<String> unitPriceList = mOrder.getUnitPrice();
		List<String> unitList = mOrder.getUnit();
		List<String> deliveryNumList = mOrder.getDeliveryNum();
		List<Integer> deleteList = new ArrayList<Integer>();
		// Indexes are collected from last to first, so each removal leaves lower pending indexes
		// in place; e.g. checked 1 and 3 gives [3, 1].
		for (int i = checkList.size() - 1; i >= 0; i--) {
			if (checkList.get(i) == true) {
				deleteList.add(i);
			}
		}
		for (int i = 0; i < deleteList.size(); i++) {
			Log.v("this", "" + deleteList.get(i).toString());
			// Unboxing to int makes remove take an index; an Integer argument would call
			// remove(Object) and match by value instead.
			int deleteNum = deleteList.get(i);
			goodsNameList.remove(deleteNum);
			standardList.remove(deleteNum);
			buyQuantityList.remove(deleteNum);
			unitPriceList.remove(deleteNum);
			unitList.remove(deleteNum);
			deliveryNumList.remove(deleteNum);
			checkList.remove(deleteNum);
		}
		mOrder.setGoodsName(goodsNameList);
		mOrder.setStandard(standardList);
		mOrder.setBuyQuantity(buyQuantityList);
		mOrder.setUnitPrice(unitPriceList);
		mOrder.setUnit(unitList);
		mOrder.setDeliveryNum(deliveryNumList);
		// A fresh order object carries only these six lists, and the update targets the existing
		// objectId.
		final order updateOrder = new order();
		updateOrder.setValue("goodsName", mOrder.getGoodsName());
		updateOrder.setValue("standard", mOrder.getStandard());
		updateOrder.setValue("buyQuantity", mOrder.getBuyQuantity());
		updateOrder.setValue("unitPrice", mOrder.getUnitPrice());
		updateOrder.setValue("unit", mOrder.getUnit());
		updateOrder.setValue("deliveryNum", mOrder.getDeliveryNum());
		updateOrder.update(this, mOrder.getObjectId(), new UpdateListener() {
			@Override
			public void onSuccess() {
				Toast.makeText(OrderDetailActivity.this, "删除成功",
						Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
				dialog.dismiss();
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				Log.v("this", "删除失败" + arg1);
				// The rows stay removed here; pressing delete again sends these lists once more.
				Toast.makeText(OrderDetailActivity.this, "删除失败，请重试",
						Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});

	}

	/**
	 * Deletes the order on the server by objectId only; on success the screen closes, because the
	 * order no longer exists.
	 */
	private void deleteThisOrder() {
		order deleteOrder = new order();
		deleteOrder.setObjectId(mOrder.getObjectId().toString());
		deleteOrder.delete(this, new DeleteListener() {

			@Override
			public void onSuccess() {
				Toast.makeText(OrderDetailActivity.this, "订单成功取消",
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				finish();
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				Toast.makeText(OrderDetailActivity.this, "取消订单失败，请重试",
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});

	}

	/**
	 * Sends the order's delivery quantities and, when the user has confirmed the attach layer, its
	 * JSON; otherwise the stored attached goods are left unchanged.
	 */
	private void saveBuyQuantity() {
		List<String> deliveryNumList = mOrder.getDeliveryNum();
		final order updateOrder = new order();
		updateOrder.setValue("deliveryNum", deliveryNumList);
		if (attachGoodsJsonStr != null && !attachGoodsJsonStr.equals("")) {
			updateOrder.setValue("attachGoods", attachGoodsJsonStr);
		}
		updateOrder.update(this, mOrder.getObjectId(), new UpdateListener() {
			@Override
			public void onSuccess() {
				Toast.makeText(OrderDetailActivity.this, "保存成功",
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				Toast.makeText(OrderDetailActivity.this, "保存失败，请重试",
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});

	}

	private void callDelivery() {
		final String deliveryPhone = mOrder.getDeliveryPhone().toString();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("联系配送员");
		builder.setMessage("TEL：" + deliveryPhone);
		builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call itself.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ deliveryPhone));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create();
		builder.show();

	}

	private void showProgressDialog() {
		// The outside-touch cancel is turned off, so the dialog stays until a request callback
		// dismisses it.
		dialog = new ProgressDialog(this, R.style.dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window wd = dialog.getWindow();
		WindowManager.LayoutParams lp = wd.getAttributes();
		lp.alpha = 1f;
		wd.setAttributes(lp);
		// The custom layout is set after show(), once the dialog's window exists.
		dialog.setContentView(R.layout.progressdialog);
	}
}
