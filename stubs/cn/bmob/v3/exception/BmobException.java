// Stands in for the Bmob cloud SDK class of this name (a local store, not the real service).
package cn.bmob.v3.exception;

public class BmobException extends Exception {

	private final int errorCode;

	public BmobException(int errorCode, String msg) {
		super(msg);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
