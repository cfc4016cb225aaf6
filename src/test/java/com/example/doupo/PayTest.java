/*
 * Exercises PayActivity on orders saved through the OrderTest helpers: which coupons are offered
 * for a price, the total on the pay button, both payment paths, and how a paid order and its spent
 * coupon are stored. Two shadows steer the platform. PaidPayTask makes PayTask report success, and
 * FlakyNetwork hides the network for a set number of checks. The helpers pay, alipay and coupons
 * each drain the main looper after asynchronous work, so assertions see finished callbacks.
 * FlakyNetwork.offline is static, so a test that raises it must set it back to 0.
 */
package com.example.doupo;

import static com.example.doupo.OrderTest.app;
import static com.example.doupo.OrderTest.idle;
import static com.example.doupo.OrderTest.position;
import static com.example.doupo.OrderTest.saveOrder;
import static com.example.doupo.OrderTest.signUp;
import static com.example.doupo.OrderTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindCallback;

import com.alipay.sdk.app.PayTask;
import com.example.doupo.Tools.CommenTools;
import com.example.doupo.activity.OrderActivity;
import com.example.doupo.activity.PayActivity;
import com.example.doupo.info.MyUser;
import com.example.doupo.info.order;
import com.example.doupo.pay.PayResult;
import com.example.doupo.pay.PayResultInfoAnalysis;
import com.example.doupo.wxapi.WXPayEntryActivity;
import com.example.doupo.wxapi.WxPayInfo;
import com.example.doupo.wxapi.WxPayResultAnalysis;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Pay through the Bmob stand-in and the payment stand-ins; the payment replies' parsers. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

	/** Test-only: makes Alipay answer paid. */
	@Implements(PayTask.class)
	public static class PaidPayTask {
		@Implementation
		public String pay(String payInfo, boolean isShowPayLoading) {
			return "resultStatus={9000};result={partner=\"p\"&success=\"true\"&sign=\"s\"};memo={}";
		}
	}

	/** Test-only: no network for the next `offline` requests, so a request that keeps retrying ends once it is back. */
	@Implements(ConnectivityManager.class)
	public static class FlakyNetwork extends ShadowConnectivityManager {
		/**
		 * Shared by every FlakyNetwork instance. Each getActiveNetworkInfo call decrements it, so
		 * offline = 3 yields null for three calls and the real network after that. From 0 downward
		 * the comparison stays false while the counter keeps falling.
		 */
		static int offline;

		@Implementation
		protected NetworkInfo getActiveNetworkInfo() {
			return offline-- > 0 ? null : super.getActiveNetworkInfo();
		}
	}

	/**
	 * Passes the order under the "orderContent" extra. setup() runs create, start and resume, and
	 * idle() then delivers the coupon query's callback before the caller inspects the views.
	 */
	static PayActivity pay(order o) {
		PayActivity activity = Robolectric.buildActivity(PayActivity.class,
				new Intent(app(), PayActivity.class).putExtra("orderContent", o)).setup().get();
		idle();
		return activity;
	}

	/** Alipay answers on its own thread: waits for its toast. */
	static String alipay(PayActivity activity) throws InterruptedException {
		// Reset first, so the loop waits for the toast from this click and not for one left by an
		// earlier step. Polling is capped at 100 × 50 ms, about five seconds, and each pass idles
		// the looper so results posted from the payment thread get delivered.
		ShadowToast.reset();
		activity.findViewById(R.id.btnPay).performClick();
		for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** The user's stored coupons, read as the app reads them. */
	static List<Integer> coupons(MyUser user) {
		// Filled from the callback, which idle() runs before the return. A failed query throws
		// inside the callback and fails the test instead of returning an empty list.
		final List<Integer> found = new ArrayList<Integer>();
		BmobQuery<MyUser> query = new BmobQuery<MyUser>("_User");
		query.addWhereEqualTo("objectId", user.getObjectId());
		query.findObjects(app(), new FindCallback() {
			public void onSuccess(JSONArray array) {
				found.addAll(AnalysisJson.analysisUserCoupon(array));
			}

			public void onFailure(int code, String msg) {
				throw new AssertionError(msg);
			}
		});
		idle();
		return found;
	}

	@Test
	@Config(shadows = FlakyNetwork.class)
	public void couponsFitThePriceAndBothPaymentsAnswerUnpaid() throws Exception {
		// The user's coupons are stored in this order, so the radio buttons follow it: child 0 is
		// 10 and child 1 is 20.
		MyUser user = signUp(Arrays.asList(10, 20, 50));
		// 300: coupons 10 and 20 fit (tenfold at most the price), 50 does not
		PayActivity activity = pay(saveOrder(user, "P1", "2", "300", "虾"));
		RadioGroup coupons = (RadioGroup) activity.findViewById(R.id.rgCoupon);
		// Only 10 and 20 are offered for 300; 50 gets no button.
		assertEquals(2, coupons.getChildCount());
		assertEquals("20元优惠券", ((RadioButton) coupons.getChildAt(1)).getText().toString());
		Button btnPay = (Button) activity.findViewById(R.id.btnPay);
		// Nothing is deducted until a coupon is picked. Picking the 20 coupon then gives 300 − 20
		// = 280.0.
		assertEquals("确认支付/￥：300.0", btnPay.getText().toString());
		((RadioButton) coupons.getChildAt(1)).performClick();
		assertEquals("确认支付/￥：280.0", btnPay.getText().toString());

		// PaidPayTask is not active in this test, so the payment answers unpaid and the activity
		// stays open for another try.
		assertEquals("支付失败", alipay(activity));
		assertFalse(activity.isFinishing());

		// checkBox2 selects the other payment. Checking it clears checkBox1, so the pay click
		// starts WXPayEntryActivity instead of paying in place.
		CheckBox weixin = (CheckBox) activity.findViewById(R.id.checkBox2);
		weixin.performClick();
		assertFalse(((CheckBox) activity.findViewById(R.id.checkBox1)).isChecked());
		btnPay.performClick();
		Intent wx = shadowOf(activity).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
		// Setup alone is enough for the entry screen to show its unpaid toast and finish itself.
		WXPayEntryActivity wxActivity = Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup().get();
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertTrue(wxActivity.isFinishing());

		// 50: no coupon fits
		order p2 = saveOrder(user, "P2", "2", "50", "鱼");
		// At 50 no stored coupon qualifies, so the empty-coupon text replaces the radio group.
		activity = pay(p2);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoCoupon).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.rgCoupon).getVisibility());

		// offline, the coupons can't be read: told, the spinner goes away, not asked again
		FlakyNetwork.offline = 3;
		// Without this reset the toast from the earlier unpaid answer could satisfy the next
		// assertion.
		ShadowToast.reset();
		pay(p2);
		assertEquals("查询优惠券失败", ShadowToast.getTextOfLatestToast());
		assertFalse(CommenTools.dialog.isShowing());
		// Falling from 3 to 2 means exactly one connectivity check ran, so the failed coupon query
		// was not retried.
		assertEquals(2, FlakyNetwork.offline);
		// Restores the static counter so later tests see the network.
		FlakyNetwork.offline = 0;
	}

	@Test
	@Config(shadows = PaidPayTask.class)
	public void paidOrderBecomesFinishedAndSpendsTheCoupon() throws Exception {
		MyUser user = signUp(Arrays.asList(10, 20));
		// P3 costs 300, so both coupons (10 and 20) qualify.
		saveOrder(user, "P3", "2", "300", "虾");
		OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
		idle();
		ListView open = ((PullToRefreshListView) orders.findViewById(R.id.listView)).getRefreshableView();
		// OrderTest.position gives P3's index. getView binds a fresh row for it, and that row's
		// pay button carries the listener that starts PayActivity with the order.
		open.getAdapter().getView(position(open, "P3"), null, open).findViewById(R.id.btnPayment).performClick();
		idle();
		Intent intent = shadowOf(orders).getNextStartedActivity();
		PayActivity activity = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
		idle();
		((RadioButton) ((RadioGroup) activity.findViewById(R.id.rgCoupon)).getChildAt(0)).performClick();

		assertEquals("支付成功", alipay(activity));
		idle();
		assertTrue(activity.isFinishing());
		// A successful payment rewrites the stored order's flag to "3".
		assertEquals("3", stored("P3").getFlag());
		// Subtracting header and footer views leaves the real rows. Zero means the paid P3 has
		// left the open-order list.
		assertEquals(0, open.getAdapter().getCount() - open.getHeaderViewsCount() - open.getFooterViewsCount());
		// Only the used coupon is removed from the user's stored list.
		assertEquals(Arrays.asList(20), coupons(user));
	}

	@Test
	public void paymentRepliesParse() {
		// Elements are separated by ';', and <appid> is preceded by a space. The parser returns
		// the four other values and null for appid, as the assertions below pin.
		WxPayInfo info = new WxPayResultAnalysis("<xml><return_code><![CDATA[SUCCESS]]></return_code>;"
				+ "<return_msg><![CDATA[OK]]></return_msg>;<prepay_id><![CDATA[wx42]]></prepay_id>;"
				+ " <appid><![CDATA[ignored]]></appid>;<sign><![CDATA[AB]]></sign>").getPayInfo();
		assertEquals("SUCCESS", info.getReturn_code());
		assertEquals("OK", info.getReturn_msg());
		assertEquals("wx42", info.getPrepay_id());
		assertEquals("AB", info.getSign());
		assertNull(info.getAppid());

		// Each key={value} part maps to one getter, and the braces are stripped: memo={处理成功} gives
		// "处理成功".
		PayResult result = new PayResult("resultStatus={9000};result={partner=\"p\"&success=\"true\"};memo={处理成功}");
		assertEquals("9000", result.getResultStatus());
		assertEquals("partner=\"p\"&success=\"true\"", result.getResult());
		assertEquals("处理成功", result.getMemo());
		// getSuccess returns the whole success="true" pair, key and quotes included, and null when
		// the string has no success pair.
		assertEquals("success=\"true\"", new PayResultInfoAnalysis(result.getResult()).getSuccess());
		assertNull(new PayResultInfoAnalysis("partner=\"p\"").getSuccess());
	}
}
