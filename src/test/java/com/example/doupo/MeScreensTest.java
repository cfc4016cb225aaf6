/*
 * Drives the Me sub-screens under Robolectric against a user signed up through Bmob before each
 * test: a test builds an activity, types into its fields, clicks, then idles the main looper so
 * the queued callbacks, toasts and dialogs land before it asserts. The signed-up user "chef" is
 * the current user, and its phone, eatery, address and coupons are what the screens show as texts
 * and hints. Stored results are read back by querying tables through find and userRow, and logsIn
 * checks a password by trying a real login.
 */
package com.example.doupo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindCallback;
import cn.bmob.v3.listener.SaveListener;

import com.example.doupo.activity.MeAdressActivity;
import com.example.doupo.activity.MeChangePassWordActivity;
import com.example.doupo.activity.MeCouponActivity;
import com.example.doupo.activity.MeEateryActivity;
import com.example.doupo.activity.MeManageActivity;
import com.example.doupo.activity.MeNewGoodsActivity;
import com.example.doupo.info.MyUser;

/** The Me sub-screens with a user signed up through the Bmob stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeScreensTest {

	/**
	 * The application context, set again before each test and passed to every Bmob call.
	 */
	private Context context;

	/**
	 * Creates "chef" with password "secret1", a phone, an eatery, an address and coupons 10, 20
	 * and 50, which the tests below expect to see on screen.
	 */
	@Before
	public void signUp() {
		context = RuntimeEnvironment.getApplication();
		MyUser user = new MyUser();
		user.setUsername("chef");
		user.setPassword("secret1");
		user.setMobilePhoneNumber("13800000000");
		user.setEatery("老王饭店");
		user.setAdress("幸福路1号");
		user.setCoupon(Arrays.asList(10, 20, 50));
		// A sign-up failure fails the test here, instead of showing up later as a screen with no
		// current user.
		user.signUp(context, new SaveListener() {
			public void onSuccess() {
			}

			public void onFailure(int code, String msg) {
				fail(msg);
			}
		});
		// Without idling, the sign-up callback would still be queued when the test body starts.
		idle();
	}

	@Test
	public void manageShowsThePhoneAndOpensChangePassword() {
		MeManageActivity manage = Robolectric.buildActivity(MeManageActivity.class).setup().get();
		// The phone given at sign-up, read from the current user.
		assertEquals("13800000000", text(manage, R.id.tvPhone));
		manage.findViewById(R.id.btnChangePassWord).performClick();
		assertEquals(MeChangePassWordActivity.class.getName(),
				shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changePasswordNeedsTheRightOldOne() {
		MeChangePassWordActivity change = Robolectric.buildActivity(MeChangePassWordActivity.class).setup().get();
		View sure = change.findViewById(R.id.btnSureChange);
		// The confirm button starts disabled and is enabled only once the new password has at
		// least 6 characters and the confirmation matches it; the steps below check each case in
		// turn.
		assertFalse(sure.isEnabled());
		type(change, R.id.etOldPass, "wrong1");
		type(change, R.id.etNewPass, "12345");
		type(change, R.id.etSureNewPass, "12345");
		assertFalse("new password shorter than 6", sure.isEnabled());
		type(change, R.id.etNewPass, "newpass1");
		assertFalse("confirmation differs", sure.isEnabled());
		type(change, R.id.etSureNewPass, "newpass1");
		assertTrue(sure.isEnabled());

		// The old password is wrong here, so the change is refused and the screen stays open for
		// another try.
		sure.performClick();
		idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("密码修改失败"));
		assertFalse(change.isFinishing());

		type(change, R.id.etOldPass, "secret1");
		sure.performClick();
		idle();
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(change.isFinishing());
		// The change must really reach the stored user: only the new password logs in now.
		assertTrue(logsIn("newpass1"));
		assertFalse(logsIn("secret1"));
	}

	@Test
	public void eateryUpdateIsStoredAndShownOnTheNextVisit() {
		MeEateryActivity eatery = Robolectric.buildActivity(MeEateryActivity.class).setup().get();
		EditText name = (EditText) eatery.findViewById(R.id.etEateryName);
		View save = eatery.findViewById(R.id.btnSureChangeSave);
		// The hints show the values currently stored for the user.
		assertEquals("老王饭店", name.getHint().toString());
		assertEquals("chef", ((EditText) eatery.findViewById(R.id.etGetGoodsPerson)).getHint().toString());
		assertFalse(save.isEnabled());

		// a new phone needs its SMS code: a wrong one is refused and nothing is stored
		type(eatery, R.id.etEateryName, "新饭店");
		type(eatery, R.id.etPhoneNum, "13900000000");
		type(eatery, R.id.etAuty, "000000");
		assertTrue(save.isEnabled());
		// A new phone number has to be verified by SMS code before anything is saved, and this
		// code is refused, so the eatery name is not stored either.
		save.performClick();
		idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("验证码验证失败"));
		assertFalse(eatery.isFinishing());

		// without a phone the other fields are saved at once
		type(eatery, R.id.etPhoneNum, "");
		// With the phone field empty, no code check is needed and the other fields are saved at
		// once.
		save.performClick();
		idle();
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
		assertTrue(eatery.isFinishing());

		// A fresh activity reads the user again, so its hints show the stored values; the phone
		// hint is unchanged because the new phone was never saved.
		MeEateryActivity again = Robolectric.buildActivity(MeEateryActivity.class).setup().get();
		assertEquals("新饭店", ((EditText) again.findViewById(R.id.etEateryName)).getHint().toString());
		assertEquals("13800000000", ((EditText) again.findViewById(R.id.etPhoneNum)).getHint().toString());
		// userRow also asserts that there is still exactly one user row.
		assertEquals("新饭店", userRow().optString("eatery"));
	}

	@Test
	public void addressUpdateIsStoredAndShownOnTheNextVisit() {
		MeAdressActivity adress = Robolectric.buildActivity(MeAdressActivity.class).setup().get();
		assertEquals("幸福路1号", text(adress, R.id.tvOldAdress));
		View save = adress.findViewById(R.id.btnSaveUse);
		assertFalse(save.isEnabled());
		type(adress, R.id.etNewAdress, "和平街8号");
		assertTrue(save.isEnabled());
		save.performClick();
		idle();
		assertEquals("地址更新成功", ShadowToast.getTextOfLatestToast());
		assertTrue(adress.isFinishing());

		MeAdressActivity again = Robolectric.buildActivity(MeAdressActivity.class).setup().get();
		assertEquals("和平街8号", text(again, R.id.tvOldAdress));
		assertEquals("和平街8号", userRow().optString("adress"));

		// a user who never gave an address nor a phone
		MyUser fresh = new MyUser();
		// Signing up a second user makes it the current one, so the screens below show its missing
		// address and phone as empty strings.
		fresh.setUsername("cook");
		fresh.setPassword("secret2");
		fresh.signUp(context, new SaveListener() {
			public void onSuccess() {
			}

			public void onFailure(int code, String msg) {
				fail(msg);
			}
		});
		idle();
		assertEquals("", text(Robolectric.buildActivity(MeAdressActivity.class).setup().get(), R.id.tvOldAdress));
		EditText phone = (EditText) Robolectric.buildActivity(MeEateryActivity.class).setup().get().findViewById(R.id.etPhoneNum);
		assertEquals("", phone.getHint().toString());
	}

	@Test
	public void couponListShowsTheUsersCoupons() {
		MeCouponActivity coupon = Robolectric.buildActivity(MeCouponActivity.class).setup().get();
		idle();
		ListView list = (ListView) coupon.findViewById(R.id.lvCoupon);
		// One row per coupon of the signed-up user, in the stored order.
		assertEquals(3, list.getAdapter().getCount());
		String[] shown = new String[3];
		for (int i = 0; i < 3; i++) {
			// A null convertView makes the adapter bind a new row for each position.
			View row = list.getAdapter().getView(i, null, list);
			shown[i] = ((TextView) row.findViewById(R.id.tvCoupon)).getText().toString();
		}
		assertArrayEquals(new String[] { "10元优惠券", "20元优惠券", "50元优惠券" }, shown);
	}

	@Test
	public void publishedGoodsRowCarriesTheUploadedPicture() throws Exception {
		MeNewGoodsActivity goods = Robolectric.buildActivity(MeNewGoodsActivity.class).setup().get();
		View up = goods.findViewById(R.id.btnUp);
		assertFalse(up.isEnabled());
		// no picture picked yet: nothing is uploaded
		type(goods, R.id.etGoodsInfo, "新到活虾");
		up.performClick();
		idle();
		// Without a picture the upload is refused at once, and the progress dialog must not be
		// left showing.
		assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(goods.isFinishing());

		// the picker: the system answers with the uri of a real picture
		File picture = new File(context.getCacheDir(), "dish.png");
		// A real 8 by 8 PNG is written so that the uploaded file can later be compared byte for
		// byte.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(picture);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		goods.findViewById(R.id.imgAddImg).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(goods).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		// Hands the picker result back as if the user had chosen this file, which shows the
		// preview and enables the upload button.
		shadowOf(goods).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertEquals(View.VISIBLE, goods.findViewById(R.id.imgGoodsImg).getVisibility());

		assertTrue(up.isEnabled());
		// the upload fails offline; pressing again later sends the picture
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The active network is kept so it can be restored after the offline attempt.
		shadowOf(cm).setActiveNetworkInfo(null);
		up.performClick();
		idle();
		assertEquals("图片上传失败，请重试", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(cm).setActiveNetworkInfo(network);
		up.performClick();
		idle();
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertTrue(goods.isFinishing());

		// Exactly one row: the failed offline attempt stored nothing.
		JSONArray rows = find("newGoods");
		assertEquals(1, rows.length());
		JSONObject row = rows.getJSONObject(0);
		assertEquals("新到活虾", row.getString("goodsInformation"));
		JSONObject file = row.getJSONObject("goodsImage");
		// The stored file's url is a local file uri, so its path can be read and its bytes and
		// name compared with the picture.
		File stored = new File(Uri.parse(file.getString("url")).getPath());
		assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(stored.toPath()));
		assertEquals(file.getString("filename"), stored.getName());
	}

	private boolean logsIn(String password) {
		MyUser user = new MyUser();
		user.setUsername("chef");
		user.setPassword(password);
		// A one-element array lets the anonymous callback set the result; it stays false when
		// login fails.
		final boolean[] ok = new boolean[1];
		user.login(context, new SaveListener() {
			public void onSuccess() {
				ok[0] = true;
			}

			public void onFailure(int code, String msg) {
			}
		});
		// Without idling, the login callback would not have run yet and ok would still be false.
		idle();
		return ok[0];
	}

	private JSONObject userRow() {
		JSONArray rows = find("_User");
		assertEquals(1, rows.length());
		return rows.optJSONObject(0);
	}

	private JSONArray find(String table) {
		// Same holder pattern as logsIn; found[0] stays null if no callback runs.
		final JSONArray[] found = new JSONArray[1];
		new BmobQuery<Object>(table).findObjects(context, new FindCallback() {
			public void onSuccess(JSONArray array) {
				found[0] = array;
			}

			public void onFailure(int code, String msg) {
				fail(msg);
			}
		});
		idle();
		return found[0];
	}

	/**
	 * setText fires the field's text watchers, which is what enables or disables the screens'
	 * buttons.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void idle() {
		// Runs every task queued on the main looper, including those posted by tasks it runs.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
