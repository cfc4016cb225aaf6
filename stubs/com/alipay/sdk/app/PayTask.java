// Stand-in for the Alipay SDK's PayTask (the SDK is not served by any registry). Billing stand-in:
// there is no Alipay here, so pay() always answers unpaid (resultStatus 6001, user cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String payInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};result={};memo={用户中途取消}";
	}
}
