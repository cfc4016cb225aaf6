// Stands in for the Bmob cloud SDK class of this name (a local store, not the real service).
package cn.bmob.v3.listener;

public abstract class DeleteListener {

	public abstract void onSuccess();

	public abstract void onFailure(int code, String msg);
}
