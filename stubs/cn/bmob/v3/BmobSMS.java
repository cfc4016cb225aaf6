// Stands in for the Bmob cloud SDK class of this name (a local store, not the real service).
// A code "sent" to a phone is written to the log (tag "BmobSMS"); its last 6 characters are the code.
package cn.bmob.v3;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.Random;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.RequestSMSCodeListener;
import cn.bmob.v3.listener.VerifySMSCodeListener;

public class BmobSMS {

	private static final Random random = new Random();

	/** 给 phone 发一个 6 位验证码（写入日志），回答短信编号 */
	public static void requestSMSCode(final Context context, final String phone, final String template,
			final RequestSMSCodeListener listener) {
		final int smsId = random.nextInt(Integer.MAX_VALUE);
		Bmob.call(context, () -> {
			String code = String.format("%06d", random.nextInt(1000000));
			prefs(context).edit().putString(phone, code).apply();
			Log.i("BmobSMS", template + " " + phone + ": " + code);
		}, () -> listener.done(smsId, null), (c, m) -> listener.done(null, new BmobException(c, m)));
	}

	/** 只认最后发给这个手机号的验证码 */
	public static void verifySmsCode(final Context context, final String phone, final String code,
			final VerifySMSCodeListener listener) {
		Bmob.call(context, () -> {
			if (code == null || !code.equals(prefs(context).getString(phone, null))) {
				throw new BmobException(207, "code error.");
			}
		}, () -> listener.done(null), (c, m) -> listener.done(new BmobException(c, m)));
	}

	/** 最后收到 code 的手机号 */
	static String phoneOf(Context context, String code) {
		for (Map.Entry<String, ?> e : prefs(context).getAll().entrySet()) {
			if (e.getValue().equals(code)) {
				return e.getKey();
			}
		}
		return null;
	}

	private static SharedPreferences prefs(Context context) {
		return Bmob.app(context).getSharedPreferences("bmob_sms", Context.MODE_PRIVATE);
	}
}
