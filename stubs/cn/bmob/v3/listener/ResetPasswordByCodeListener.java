// Stands in for the Bmob cloud SDK class of this name (a local store, not the real service).
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class ResetPasswordByCodeListener {

	/** ex 为 null 表示成功 */
	public abstract void done(BmobException ex);
}
