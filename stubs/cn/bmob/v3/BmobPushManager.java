// Stands in for the Bmob cloud SDK class of this name (a local store, not the real service).
// Push delivery is not rebuilt: a message is only recorded in the log (tag "BmobPush").
package cn.bmob.v3;

import android.content.Context;
import android.util.Log;

public class BmobPushManager {

	public BmobPushManager(Context context) {
	}

	public void pushMessageAll(String message) {
		Log.i("BmobPush", "pushMessageAll: " + message);
	}
}
