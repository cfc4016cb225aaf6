// Stands in for the Bmob cloud SDK class of this name (a local store, not the real service).
package cn.bmob.v3.listener;

import org.json.JSONArray;

public abstract class FindCallback {

	/** 查询到的行，原样的 JSON */
	public abstract void onSuccess(JSONArray array);

	public abstract void onFailure(int code, String msg);
}
