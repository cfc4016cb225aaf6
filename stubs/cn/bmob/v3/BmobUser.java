// Stands in for the Bmob cloud SDK class of this name (a local store, not the real service).
// Users are rows of the table "_User"; the current user is kept in SharedPreferences.
package cn.bmob.v3;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.ResetPasswordByCodeListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobUser extends BmobObject {

	private String username;
	private String password;
	private String mobilePhoneNumber;
	private Boolean mobilePhoneNumberVerified;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setMobilePhoneNumber(String mobilePhoneNumber) {
		this.mobilePhoneNumber = mobilePhoneNumber;
	}

	public void setMobilePhoneNumberVerified(Boolean mobilePhoneNumberVerified) {
		this.mobilePhoneNumberVerified = mobilePhoneNumberVerified;
	}

	/** 注册：用户名不能重复，新用户成为当前用户 */
	public void signUp(final Context context, SaveListener listener) {
		Bmob.call(context, () -> {
			if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
				throw new BmobException(304, "username or password is null.");
			}
			if (findUser(context, "username", username) != null) {
				throw new BmobException(202, "username '" + username + "' already taken.");
			}
			JsonObject row = Bmob.insert(context, "_User", Bmob.toRow(this));
			stamp(row);
			setCurrent(context, row);
		}, listener::onSuccess, listener::onFailure);
	}

	/** 用户名和密码登录，成为当前用户 */
	public void login(final Context context, SaveListener listener) {
		Bmob.call(context, () -> {
			JsonObject row = findUser(context, "username", username);
			if (row == null || password == null || !password.equals(row.get("password").getAsString())) {
				throw new BmobException(101, "username or password incorrect.");
			}
			stamp(row);
			setCurrent(context, row);
		}, listener::onSuccess, listener::onFailure);
	}

	public static BmobUser getCurrentUser(Context context) {
		return getCurrentUser(context, BmobUser.class);
	}

	public static <T> T getCurrentUser(Context context, Class<T> clazz) {
		String json = prefs(context).getString("user", null);
		return json == null ? null : Bmob.gson.fromJson(json, clazz);
	}

	/** 当前用户的某个字段，没有时为 null */
	public static Object getObjectByKey(Context context, String key) {
		String json = prefs(context).getString("user", null);
		try {
			return json == null ? null : new JSONObject(json).opt(key);
		} catch (JSONException e) {
			return null;
		}
	}

	public static void logOut(Context context) {
		prefs(context).edit().remove("user").apply();
	}

	/** 旧密码对了才改 */
	public static void updateCurrentUserPassword(final Context context, final String oldPwd, final String newPwd,
			UpdateListener listener) {
		Bmob.call(context, () -> {
			BmobUser cur = getCurrentUser(context);
			if (cur == null) {
				throw new BmobException(206, "no current user.");
			}
			JsonObject row = Bmob.find(Bmob.rows(context, "_User"), cur.getObjectId());
			if (!row.get("password").getAsString().equals(oldPwd)) {
				throw new BmobException(210, "old password incorrect.");
			}
			changePassword(context, cur.getObjectId(), newPwd);
		}, listener::onSuccess, listener::onFailure);
	}

	/** 把最近收到这个验证码的手机号的用户的密码改为 newPwd */
	public static void resetPasswordBySMSCode(final Context context, final String code, final String newPwd,
			final ResetPasswordByCodeListener listener) {
		Bmob.call(context, () -> {
			String phone = BmobSMS.phoneOf(context, code);
			if (phone == null) {
				throw new BmobException(207, "code error.");
			}
			JsonObject row = findUser(context, "mobilePhoneNumber", phone);
			if (row == null) {
				throw new BmobException(101, "user not found.");
			}
			changePassword(context, Bmob.id(row), newPwd);
		}, () -> listener.done(null), (c, m) -> listener.done(new BmobException(c, m)));
	}

	private static void changePassword(Context context, String objectId, String newPwd) throws BmobException {
		JsonObject change = new JsonObject();
		change.addProperty("password", newPwd);
		Bmob.update(context, "_User", objectId, change);
	}

	private static JsonObject findUser(Context context, String key, String value) {
		for (JsonElement row : Bmob.rows(context, "_User")) {
			JsonElement v = row.getAsJsonObject().get(key);
			if (v != null && v.getAsString().equals(value)) {
				return row.getAsJsonObject();
			}
		}
		return null;
	}

	private static SharedPreferences prefs(Context context) {
		return Bmob.app(context).getSharedPreferences("bmob", Context.MODE_PRIVATE);
	}

	/**
	 * The cached user is the stored row without its password. It has no sessionToken, unlike the
	 * real SDK's logged-in user, so getObjectByKey("sessionToken") gives null here.
	 */
	private static void setCurrent(Context context, JsonObject row) {
		JsonObject user = row.deepCopy();
		user.remove("password");
		prefs(context).edit().putString("user", user.toString()).apply();
	}

	/** 当前用户那一行改动后刷新当前用户 */
	static void refresh(Context context, JsonObject row) {
		BmobUser cur = getCurrentUser(context);
		if (cur != null && Bmob.id(row).equals(cur.getObjectId())) {
			setCurrent(context, row);
		}
	}
}
