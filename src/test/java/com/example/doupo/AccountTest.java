/*
 * Robolectric tests that drive the account screens the way a user would: they fill EditTexts,
 * click views, drain the main looper with idle so asynchronous callbacks finish, then check the
 * latest toast, the current Bmob user and the activities started. signUp creates a user and leaves
 * it logged in, so tests that need a logged-out state call logOut. requestCode reads the SMS code
 * from the BmobSMS log, and wrong derives a different six-digit code from it.
 */
package com.example.doupo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.SaveListener;

import com.example.doupo.activity.IntegralActivity;
import com.example.doupo.activity.LoginActivity;
import com.example.doupo.activity.MainActivity;
import com.example.doupo.activity.MeActivity;
import com.example.doupo.activity.MeAdressActivity;
import com.example.doupo.activity.MeCouponActivity;
import com.example.doupo.activity.MeEateryActivity;
import com.example.doupo.activity.MeHelpCenterActivity;
import com.example.doupo.activity.MeManageActivity;
import com.example.doupo.activity.MeNewGoodsActivity;
import com.example.doupo.activity.RegisterActivity;
import com.example.doupo.activity.ResetPasswordActivity;
import com.example.doupo.info.MyUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** 登录、注册、重置密码和"我的" */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Phone number used for every SMS code request and phone binding in these tests.
	 */
	private static final String PHONE = "13800138000";
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Registration from notice to coupons: a rejected code leaves no user, and an accepted one
	 * signs up, binds the phone as verified and grants three coupons.
	 */
	@Test
	public void registerChecksTheSmsCode_signsUp_bindsThePhone_givesCoupons() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// 注册须知：同意后才出现"继续"，继续后须知层关闭
		assertEquals(View.VISIBLE, a.findViewById(R.id.notice).getVisibility());
		a.findViewById(R.id.agree_bt).performClick();
		a.findViewById(R.id.continue_bt).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.notice).getVisibility());

		String code = requestCode(a);
		set(a, R.id.etUserName, "wang");
		set(a, R.id.etIDnum, "110101199001011234");
		set(a, R.id.etEatery, "王记饭店");
		set(a, R.id.etAdress, "人民路1号");
		set(a, R.id.etPassword, "123456");
		set(a, R.id.etSurePassword, "1234567");
		// Every field is filled but the confirmation differs, so the button stays disabled.
		assertFalse(a.findViewById(R.id.btnRegister).isEnabled());
		set(a, R.id.etSurePassword, "123456");
		set(a, R.id.etAuth, wrong(code));
		// Matching passwords enable the button even though the code is wrong; the code is only
		// checked after the click.
		assertTrue(a.findViewById(R.id.btnRegister).isEnabled());

		a.findViewById(R.id.btnRegister).performClick();
		idle();
		assertEquals("验证码验证失败,\n请获取新的验证码验证", ShadowToast.getTextOfLatestToast());
		// No current user proves the failed code stopped the sign-up.
		assertNull(BmobUser.getCurrentUser(ctx));

		set(a, R.id.etAuth, code);
		a.findViewById(R.id.btnRegister).performClick();
		idle();
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		assertEquals("wang", BmobUser.getObjectByKey(ctx, "username"));
		assertEquals("王记饭店", BmobUser.getObjectByKey(ctx, "eatery"));
		assertEquals(PHONE, BmobUser.getObjectByKey(ctx, "mobilePhoneNumber"));
		assertEquals(true, BmobUser.getObjectByKey(ctx, "mobilePhoneNumberVerified"));
		// The coupon list is compared by its toString form.
		assertEquals("[10,20,50]", BmobUser.getObjectByKey(ctx, "coupon").toString());
	}

	@Test
	public void failedPhoneBindIsToldOnceAndNotRetried() {
		signUp("sun", "123456");
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		set(a, R.id.etPhone, PHONE);
		// With no active network the bind fails.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		a.bindPhoneNum();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// At most 20 tasks are run, so a bind that keeps re-posting itself leaves the looper busy
		// and fails the next assertion instead of hanging the test.
		for (int i = 0; i < 20 && !looper.isIdle(); i++) {
			looper.runOneTask();
		}
		assertTrue("the bind is not retried without end", looper.isIdle());
		assertEquals("手机号码绑定失败，请在我的餐厅中重新绑定", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void loginWithRightAndWrongPassword() {
		signUp("li", "123456");
		// signUp leaves the new user logged in, so it is logged out before the screen is tested.
		BmobUser.logOut(ctx);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText pass = (EditText) a.findViewById(R.id.etPassWord);
		// One click checks cbSee, which switches to the visible-password type.
		a.findViewById(R.id.cbSee).performClick();
		assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pass.getInputType());
		// assertStarted takes started intents in order, so each click is checked before the next.
		a.findViewById(R.id.tvforget).performClick();
		assertStarted(a, ResetPasswordActivity.class);
		a.findViewById(R.id.tvRegister).performClick();
		assertStarted(a, RegisterActivity.class);

		assertEquals("登录失败，用户名或密码错误", login(a, "li", "654321"));
		// A failed login keeps the screen open and sets no user.
		assertFalse(a.isFinishing());
		assertNull(BmobUser.getCurrentUser(ctx));
		assertEquals("登录成功", login(a, "li", "123456"));
		assertTrue(a.isFinishing());
		assertEquals("li", BmobUser.getObjectByKey(ctx, "username"));
	}

	@Test
	public void resetPasswordBySmsCodeThenLoginWithTheNewOne() {
		MyUser user = new MyUser();
		// The phone is set before sign-up, matching the number requestCode sends the code to.
		user.setMobilePhoneNumber(PHONE);
		signUp(user, "zhao", "123456");
		BmobUser.logOut(ctx);

		ResetPasswordActivity a = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		String code = requestCode(a);
		set(a, R.id.etPassword, "abcdef");
		set(a, R.id.etSurePassword, "abcdef");
		set(a, R.id.etAuth, wrong(code));
		a.findViewById(R.id.btnResetPassword).performClick();
		idle();
		assertEquals("密码重置失败", ShadowToast.getTextOfLatestToast());
		set(a, R.id.etAuth, code);
		a.findViewById(R.id.btnResetPassword).performClick();
		idle();
		assertEquals("密码重置成功，请使用新的密码登录", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Logging in with the new password shows success, proving the reset changed it.
		assertEquals("登录成功", login(login, "zhao", "abcdef"));
	}

	@Test
	public void meShowsTheUser_opensEachRow_cleansCache_callsAndLogsOut() throws Exception {
		// MainActivity is built first so the static radioGroup is set before the next lines check
		// buttons on it.
		Robolectric.buildActivity(MainActivity.class).setup();
		// 未登录时"我的"回到首页，不读用户名
		MainActivity.radioGroup.check(R.id.rabtn_fenlei);
		Robolectric.buildActivity(MeActivity.class).setup();
		assertEquals(R.id.rabtn_index, MainActivity.radioGroup.getCheckedRadioButtonId());
		signUp("chen", "123456");
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		assertEquals("chen", ((TextView) me.findViewById(R.id.tv_userName)).getText().toString());

		// rows and screens are parallel: clicking rows[i] must start screens[i].
		int[] rows = { R.id.layoutMyEatery, R.id.layoutMyIntegral, R.id.layoutMyCoupon, R.id.layoutOpinion,
				R.id.layoutHelpCenter, R.id.layoutPhone, R.id.tvAdress };
		Class<?>[] screens = { MeEateryActivity.class, IntegralActivity.class, MeCouponActivity.class,
				MeNewGoodsActivity.class, MeHelpCenterActivity.class, MeManageActivity.class, MeAdressActivity.class };
		for (int i = 0; i < rows.length; i++) {
			me.findViewById(rows[i]).performClick();
			assertStarted(me, screens[i]);
		}

		// A file placed under the save path must be gone after the clean row is clicked.
		File cached = new File(Constants.savePath, "old.apk");
		cached.getParentFile().mkdirs();
		cached.createNewFile();
		me.findViewById(R.id.layoutClean).performClick();
		assertFalse(cached.exists());
		assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());

		me.findViewById(R.id.layoutCall).performClick();
		// The call row opens a dialog; its positive button starts the dial intent.
		clickPositive();
		Intent dial = shadowOf(me).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:12345678", dial.getDataString());

		// 从"我的"标签退出：只打开一个登录页
		MainActivity.radioGroup.check(R.id.rabtn_me);
		me.findViewById(R.id.btnExit).performClick();
		clickPositive();
		assertNull(BmobUser.getCurrentUser(ctx));
		assertStarted(me, LoginActivity.class);
		// No second started intent shows the logout opened just one login page.
		assertNull(shadowOf(me).getNextStartedActivity());
		assertEquals(R.id.rabtn_index, MainActivity.radioGroup.getCheckedRadioButtonId());
	}

	/** 填手机号、点"获取验证码"，从短信日志里读出验证码 */
	private static String requestCode(Activity a) {
		set(a, R.id.etPhone, PHONE);
		a.findViewById(R.id.tvGetAuth).performClick();
		idle();
		assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
		List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("BmobSMS");
		String msg = sms.get(sms.size() - 1).msg;
		// The code is the last six characters of the newest BmobSMS log message.
		return msg.substring(msg.length() - 6);
	}

	private static String wrong(String code) {
		// Adds one and wraps to six digits, so the result always differs: 123456 gives 123457 and
		// 999999 gives 000000.
		return String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
	}

	private static String login(LoginActivity a, String name, String password) {
		set(a, R.id.etUserName, name);
		set(a, R.id.etPassWord, password);
		a.findViewById(R.id.btnLogin).performClick();
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	private void signUp(String name, String password) {
		signUp(new MyUser(), name, password);
	}

	private void signUp(MyUser user, String name, String password) {
		user.setUsername(name);
		user.setPassword(password);
		// Callbacks are empty; a failed sign-up is not reported here and only shows in later
		// assertions.
		user.signUp(ctx, new SaveListener() {
			public void onSuccess() {
			}

			public void onFailure(int code, String msg) {
			}
		});
		idle();
	}

	private static void clickPositive() {
		// Clicks the positive button of the most recent dialog, then drains the looper so its
		// action runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void assertStarted(Activity from, Class<?> cls) {
		// getNextStartedActivity removes the intent it returns; with none left it returns null and
		// this line throws, failing the test.
		assertEquals(cls.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	private static void idle() {
		// Runs every task queued on the main looper, including those posted by the callbacks.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
