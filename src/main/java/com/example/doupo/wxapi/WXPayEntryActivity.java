/*
 * Started with an order in the orderContent extra: onCreate sends a payment request built from it
 * through the WeChat API, then hands the intent to handleIntent. WeChat's reply arrives through
 * handleIntent in onCreate or onNewIntent and ends in onResp, which toasts, broadcasts success
 * inside the app and closes the screen.
 */
package com.example.doupo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.example.doupo.R;
import com.example.doupo.info.order;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付：把订单交给微信，并接收微信返回的支付结果
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	// 微信开放平台应用ID
	public static final String APP_ID = "YOUR_WX_APP_ID";

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weixinpaydemo);

		// api must exist before onNewIntent can use it; it is created once per activity instance.
		api = WXAPIFactory.createWXAPI(this, APP_ID);

		order mOrder = (order) getIntent().getSerializableExtra("orderContent");
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.prepayId = mOrder.getOrderNumber();
		req.packageValue = "Sign=WXPay";
		req.nonceStr = String.valueOf(System.nanoTime());
		// timeStamp is milliseconds divided by 1000, i.e. whole seconds.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		api.sendReq(req);

		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current for later reads.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// errCode为0代表支付成功
		if (resp.errCode == 0) {
			Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
			// Receivers register for the PaySuccess action on LocalBroadcastManager to learn of
			// success.
			Intent intent = new Intent("PaySuccess");
			intent.putExtra("PaySuccess", "success");
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);// 只发给本应用
		} else {
			Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
		}
		finish();
	}
}
