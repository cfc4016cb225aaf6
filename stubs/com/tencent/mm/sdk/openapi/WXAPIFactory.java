// Stand-in for the WeChat SDK's WXAPIFactory (the SDK is not served by any registry). Billing
// stand-in: there is no WeChat here, so every PayReq sent is answered unpaid (errCode -2, user
// cancelled) to the handler passed to the next handleIntent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			BaseReq pending;

			@Override
			public boolean sendReq(BaseReq req) {
				pending = req;
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!(pending instanceof PayReq)) {
					return false;
				}
				pending = null;
				BaseResp resp = new BaseResp();
				resp.errCode = -2;
				handler.onResp(resp);
				return true;
			}
		};
	}
}
