// Stands in for the Bmob cloud SDK class of this name (a local store, not the real service).
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class RequestSMSCodeListener {

	/** ex 为 null 表示短信已发出，smsId 为本次短信的编号 */
	public abstract void done(Integer smsId, BmobException ex);
}
