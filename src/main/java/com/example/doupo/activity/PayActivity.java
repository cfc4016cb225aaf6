/*
 * Shows the payment screen for an order passed in the launching intent and lets the user pay with
 * Alipay or hand off to the WeChat payment activity, optionally applying one of the user's
 * coupons. onCreate wires the views, registers a receiver that can close the screen, reads the
 * order, computes the payable price and then queries the user's coupons from Bmob to build the
 * coupon radio buttons. Pressing pay signs an order string and runs the Alipay task on a worker
 * thread, whose result returns through handler. On confirmed success a local "PaySuccess"
 * broadcast is sent and, if a coupon was chosen, the user's stored coupon list is rewritten
 * without it.
 */
package com.example.doupo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindCallback;
import cn.bmob.v3.listener.UpdateListener;

import com.alipay.sdk.app.PayTask;
import com.example.doupo.AnalysisJson;
import com.example.doupo.R;
import com.example.doupo.Tools.CommenTools;
import com.example.doupo.info.MyUser;
import com.example.doupo.info.order;
import com.example.doupo.pay.PayResult;
import com.example.doupo.pay.PayResultInfoAnalysis;
import com.example.doupo.pay.SignUtils;
import com.example.doupo.wxapi.WXPayEntryActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The price fields work together: TransitPrice keeps the order total, and price is what the pay
 * button shows and sends after any coupon is subtracted.
 */
public class PayActivity extends BaseActivity{
	
	// 商户PID
	public static final String PARTNER = "YOUR_PARTNER_ID";

	// 商户收款账号
	public static final String SELLER = "YOUR_SELLER_ID";

	// 商户私钥，pkcs8格式
	public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";

	private static final int SDK_PAY_FLAG = 1;

	Button btnPay;
	TextView tvNoCoupon;
	RadioGroup rgCoupon;
	CheckBox checkBox1, checkBox2;
	
	/**
	 * list holds the coupons usable for this order, indexed by radio button id; list2 holds every
	 * coupon the user owns and is what gets saved back after a coupon is spent.
	 */
	List<Integer> list, list2;
	
	order mOrder;
	
	float price ;
	float TransitPrice ;
	
	int useCouponPosition;
	boolean useCouponFlag = false;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
	 */
	CloseActivityReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_pay);

		initView();

		registReceiver();
		
		// Must run before initContent and SearchCoupon, which both read mOrder or the price
		// derived from it.
		mOrder = (order) getIntent().getSerializableExtra("orderContent");

		initContent();
		
		SearchCoupon();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	private void initView() {
		list = new ArrayList<Integer>();
		list2 = new ArrayList<Integer>();
		rgCoupon = (RadioGroup) findViewById(R.id.rgCoupon);
		tvNoCoupon = (TextView) findViewById(R.id.tvNoCoupon);
		checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
		checkBox2 = (CheckBox) findViewById(R.id.checkBox2);
		btnPay = (Button) findViewById(R.id.btnPay);

		checkBox1.setOnCheckedChangeListener(occl);
		checkBox2.setOnCheckedChangeListener(occl);
		rgCoupon.setOnCheckedChangeListener(radioGroupListener);
		// Checking Alipay here fires occl, so Alipay starts as the default choice.
		checkBox1.setChecked(true);
	}
	
	List<String> unitPriceList = new ArrayList<String>();
	List<String> deliveryNumList = new ArrayList<String>();
	float unitPrice = 0;// 单价
	float deliveryNum = 0;// 数量
	float sumPrice = 0;// 总价
	float sum = 0;// 单个商品价格

	private void initContent() {

		countMoney();
		price = Math.round(sumPrice * 100) / 100.0F;
		Log.e("-----", "总价" + sumPrice + "实付:" +  mOrder.getSumPrice());
		// The payable price comes from the order's own stored total, and TransitPrice keeps that
		// value so coupon changes always start from it.
		price = Float.valueOf(mOrder.getSumPrice());
		TransitPrice = price;
		btnPay.setText("确认支付/￥：" + price);

		orderNum = mOrder.getOrderNumber().toString();
		goodsName = mOrder.getGoodsName().get(0).toString() + "...";
		for (String str : mOrder.getGoodsName())
			goodsDetail = goodsDetail + "," + str;

		// Names are each prefixed with a comma, so the first one is stripped: ["A","B"] builds
		// ",A,B" and becomes "A,B".
		goodsDetail = goodsDetail.replaceFirst(",", "");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_back:
			finish();
			break;
		case R.id.btnPay:// 确认支付

				// Only one box can be checked at a time; if the user unchecks both, pressing pay
				// does nothing.
				if (checkBox1.isChecked()){
					zhifubaoPay(goodsName, goodsDetail, price + "");
				}else if (checkBox2.isChecked()){// 微信支付
					Log.e("--------", "调用微信支付");
					Intent weichatpay = new Intent(PayActivity.this, WXPayEntryActivity.class);
					weichatpay.putExtra("orderContent", mOrder);

					startActivity(weichatpay);
				}
				break;
		default:
			break;
		}
	}

	/**
	 * 算出总金额
	 */
	private void countMoney() {

		// Totals unit price times quantity per line into sumPrice; if any value fails to parse, it
		// returns with only the lines summed so far.
		if (!TextUtils.isEmpty(mOrder.getDeliveryPhone().toString())) {

			unitPriceList.addAll(mOrder.getUnitPrice());
			deliveryNumList.addAll(mOrder.getDeliveryNum());
			for (int i = 0; i < unitPriceList.size(); i++) {
				sum = 0;
				String strUnitPrice = unitPriceList.get(i);
				String strDeliveryNum = deliveryNumList.get(i);
				try {
					unitPrice = Float.parseFloat(strUnitPrice);
					deliveryNum = Float.parseFloat(strDeliveryNum);
				} catch (Exception e) {
					return;
				}
				sum = (unitPrice * deliveryNum);
				sumPrice += sum;
			}
		}
	}

	/**
	 * Keeps the two payment checkboxes mutually exclusive: checking one unchecks the other, and
	 * unchecking does nothing.
	 */
	CompoundButton.OnCheckedChangeListener occl = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.checkBox1:
				if (isChecked)
					checkBox2.setChecked(false);

				break;

			case R.id.checkBox2:
				if (isChecked)
					checkBox1.setChecked(false);

				break;
			}
		}
	};

	/**
	 * Radio ids equal positions in list, so checkedId picks the coupon value. Subtracting from
	 * TransitPrice instead of price means switching coupons never stacks: a 100 total with a 5
	 * coupon gives 95, then switching to 8 gives 92.
	 */
	RadioGroup.OnCheckedChangeListener radioGroupListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			float couponPrice = list.get(checkedId);
			price = TransitPrice - couponPrice;
			btnPay.setText("确认支付/￥："+price);
			useCouponFlag = true;
			useCouponPosition = checkedId;
			Log.v("this", "useCouponPosition="+useCouponPosition);
		}
	};
	/**
	 * 调用支付宝支付
	 * @param subject
	 * @param body
	 * @param price
	 */
	private void zhifubaoPay(String subject, String body, String price) {

		String orderInfo = getOrderInfo(subject, body, price);

		// The signature is URL-encoded before being appended, and the final string takes the form
		// orderInfo&sign="..."&sign_type="RSA".
		String sign = SignUtils.sign(orderInfo, RSA_PRIVATE);
		try {
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"" + "&" + "sign_type=\"RSA\"";

		// PayTask.pay runs on a separate thread, and its result string is posted to handler so the
		// toast, broadcast and finish run on the main thread.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PayActivity.this);
				// 调用支付接口
				String result = alipay.pay(payInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

	String orderNum = "xxxxxxxxxxxx";
	String goodsName = "xxx";
	String goodsDetail = "";

	/**
	 * create the order info. 创建订单信息
	 *  
	 */
	private String getOrderInfo(String subject, String body, String price) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + orderNum + "\"";
		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";
		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";
		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + "http://notify.msp.hk/notify.htm" + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"1d\"";

		// Each field is written as key="value" joined by "&", which is the unsigned string that
		// zhifubaoPay signs.
		return orderInfo + "";
	}

	/**
	 * 支付完成后返回
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 获取交易状态码
				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				PayResultInfoAnalysis payResultInfoAnalysis = new PayResultInfoAnalysis(resultInfo);
				String success = payResultInfoAnalysis.getSuccess();

				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(success, "success=\"true\"")) {
					Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();

					Intent intent = new Intent("PaySuccess");
					intent.putExtra("PaySuccess", "success");
					LocalBroadcastManager.getInstance(PayActivity.this).sendBroadcast(intent);// 只发给本应用
					
					if(useCouponFlag)
					{
						// Removes by value, not index: list.get returns an Integer, so the first
						// coupon in list2 with that amount is dropped before list2 is saved.
						list2.remove(list.get(useCouponPosition));
						deletCoupon();
					}
						
					finish();
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(PayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// 其他值判断为支付失败
						Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * 查询用户拥有的优惠券
	 */
	private void SearchCoupon() {

		CommenTools.showProgressDialog(PayActivity.this);
		
		BmobQuery<MyUser> query = new BmobQuery<MyUser>("_User");

		// Queries the _User table for the current user's own record, whose coupon amounts
		// AnalysisJson turns into integers.
		String objectId = BmobUser.getCurrentUser(PayActivity.this).getObjectId().toString();

		query.addWhereEqualTo("objectId", objectId);
		query.findObjects(this, new FindCallback() {

			public void onFailure(int error, String errorMsg) {
				Toast.makeText(PayActivity.this, "查询优惠券失败", Toast.LENGTH_SHORT).show();
				CommenTools.dismissDialog();
				Log.v("this", "error=" + errorMsg);
			}

			@Override
			public void onSuccess(JSONArray arg0) {
				list.clear();
				list.addAll(AnalysisJson.analysisUserCoupon(arg0));
				// 克隆数组
				list2.addAll(list);
				
				List<Integer> delList = new ArrayList<Integer>();
				// A coupon stays usable only if ten times its value does not exceed the whole-yuan
				// price: with 45.8 truncated to 45, a 4 coupon (40) is kept and a 5 coupon (50) is
				// dropped.
				int price1 = (int) price;
				int couponMinPrice;
				
				// 去掉金额超过订单价格十分之一的优惠券（从后往前记录下标）
				for(int i = list.size()-1;i >= 0;i--)
				{
					couponMinPrice = list.get(i)*10;
					if(price1 < couponMinPrice)
						delList.add(i);
				}
				
				// delList holds indexes in descending order, so removing each one never shifts the
				// positions of the ones still to be removed.
				for(int i = 0;i < delList.size();i++)
				{
					int del = delList.get(i);
					list.remove(del);
				}
				
				if(list.size() == 0)
				{
					// 如果没有抵用券
					tvNoCoupon.setVisibility(View.VISIBLE);
					rgCoupon.setVisibility(View.GONE);
				}else
				{
					tvNoCoupon.setVisibility(View.GONE);
					rgCoupon.setVisibility(View.VISIBLE);
					for (int i = 0; i < list.size(); i++) {
						int coupon = list.get(i);

						RadioButton rabtn = new RadioButton(PayActivity.this);
						rabtn.setPadding(0, 0, 0, 15);
						// Using the list index as the view id is what lets radioGroupListener map
						// checkedId back to a coupon value.
						rabtn.setId(i);
						rabtn.setButtonDrawable(R.drawable.checkbox_pay);
						rabtn.setText(coupon + "元优惠券");
						rgCoupon.addView(rabtn, RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);

					}
				}
				CommenTools.dismissDialog();
			}
		});

	}

	/**
	 * 使用完优惠券
	 */
	private void deletCoupon()
	{
		// Sends a fresh MyUser holding only the coupon list so the update writes that field onto
		// the current user's record; success is silent and failure only shows a toast.
		MyUser myUser = new MyUser();

		myUser.setCoupon(list2);
		BmobUser bmobUser = BmobUser.getCurrentUser(this);// 获取当前登录用户
		
		myUser.update(PayActivity.this,bmobUser.getObjectId(),new UpdateListener(){

			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(int arg0, String msg) {
				Toast.makeText(PayActivity.this, "优惠券更新失败", Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	
	/**
	 * 注册广播接收器
	 */
	private void registReceiver() {

		// Registered with the context, not LocalBroadcastManager, so it listens for
		// "CloseActivity" broadcasts sent through the context.
		receiver = new CloseActivityReceiver();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CloseActivity");
		registerReceiver(receiver, intentFilter);

	}

	/**
	 * 接收关闭本页面的广播
	 */
	private class CloseActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes the screen only when the closeFlag extra equals "close"; other values leave
			// it open.
			String flag = intent.getStringExtra("closeFlag");
			if (flag.equals("close"))
				finish();
		}
	}
}
