/*
 * Stand-in for cn.sharesdk.framework.ShareSDK (the ShareSDK social sharing SDK), which no package
 * registry serves. Only initSDK, which the app calls before sharing; no sharing platforms are
 * registered here: OnekeyShare shares through the system share sheet.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private static Context context;

	/** 初始化：只记下应用的 Context */
	public static void initSDK(Context ctx) {
		context = ctx.getApplicationContext();
	}
}
