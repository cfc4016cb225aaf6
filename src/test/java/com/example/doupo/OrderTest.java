package com.example.doupo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.example.doupo.activity.OrderActivity;
import com.example.doupo.activity.OrderDetailActivity;
import com.example.doupo.activity.PayActivity;
import com.example.doupo.info.MyUser;
import com.example.doupo.info.order;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Orders and order detail, through the Bmob stand-in with a signed-up user. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs at most 100 main-looper tasks: false while a failed request keeps calling itself again. */
	public static boolean settles() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 100 && !main.isIdle(); i++)
			main.runOneTask();
		return main.isIdle();
	}

	static NetworkInfo online;

	/** Switches the network off (the Bmob stand-in then fails every call with 9016) or back on. */
	public static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!on)
			online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(on ? online : null);
	}

	/** Whether the latest dialog (the progress dialog after a request) is still up. */
	static boolean dialogShowing() {
		return ShadowDialog.getLatestDialog().isShowing();
	}

	/** Signs a user up through the stand-in; it becomes the current user. */
	static MyUser signUp(List<Integer> coupons) {
		MyUser user = new MyUser();
		user.setUsername("chef");
		user.setPassword("123456");
		user.setCoupon(coupons);
		user.signUp(app(), new SaveListener() {
			public void onSuccess() {
			}

			public void onFailure(int code, String msg) {
				throw new AssertionError(msg);
			}
		});
		idle();
		return MyUser.getCurrentUser(app(), MyUser.class);
	}

	/** Saves an order of the user with one row per goods name (unit price 10, count 1), read back as the screens get it. */
	static order saveOrder(MyUser user, String number, String flag, String sumPrice, String... goods) {
		List<String> one = new ArrayList<String>();
		for (int i = 0; i < goods.length; i++)
			one.add("1");
		order o = new order();
		o.setUser(user);
		o.setOrderNumber(number);
		o.setFlag(flag);
		o.setValue("sumPrice", sumPrice); // set by the shop, as the deliverer's phone below
		o.setGoodsName(new ArrayList<String>(Arrays.asList(goods)));
		o.setStandard(new ArrayList<String>(one));
		o.setBuyQuantity(new ArrayList<String>(one));
		o.setDeliveryNum(new ArrayList<String>(one));
		o.setUnit(new ArrayList<String>(one));
		List<String> price = new ArrayList<String>();
		for (int i = 0; i < goods.length; i++)
			price.add("10");
		o.setUnitPrice(price);
		o.setValue("deliveryPhone", "13800000000");
		o.setAttachGoods("{\"attachItem\":[{\"name\":\"葱\",\"num\":\"2\",\"unit\":\"斤\",\"format\":\"小\",\"price\":\"\"}]}");
		o.save(app(), new SaveListener() {
			public void onSuccess() {
			}

			public void onFailure(int code, String msg) {
				throw new AssertionError(msg);
			}
		});
		idle();
		return stored(number);
	}

	/** The stored order with that number, or null. */
	static order stored(String number) {
		final List<order> found = new ArrayList<order>();
		BmobQuery<order> query = new BmobQuery<order>();
		query.addWhereEqualTo("orderNumber", number);
		query.findObjects(app(), new FindListener<order>() {
			public void onSuccess(List<order> list) {
				found.addAll(list);
			}

			public void onError(int code, String msg) {
				throw new AssertionError(msg);
			}
		});
		idle();
		return found.isEmpty() ? null : found.get(0);
	}

	/** The list position of the order with that number. */
	static int position(ListView list, String number) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof order && number.equals(((order) item).getOrderNumber()))
				return i;
		}
		throw new AssertionError("no row " + number);
	}

	/** A freshly bound row of the list with that order number. */
	static View row(ListView list, String number) {
		return list.getAdapter().getView(position(list, number), null, list);
	}

	static int orderRows(ListView list) {
		int n = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof order)
				n++;
		return n;
	}

	static void confirm(String positive) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(positive, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void ordersListByFlagConfirmReceiptPayAndDetail() {
		MyUser user = signUp(null);
		saveOrder(user, "A0", "0", "10", "虾");
		saveOrder(user, "A1", "1", "10", "蟹");
		saveOrder(user, "A2", "2", "10", "鱼");
		saveOrder(user, "A3", "3", "10", "牛肉");
		OrderActivity activity = Robolectric.buildActivity(OrderActivity.class).setup().get();
		idle();
		ListView open = ((PullToRefreshListView) activity.findViewById(R.id.listView)).getRefreshableView();
		assertEquals(3, orderRows(open));

		// waiting rows are refused, a delivering row becomes "2" (received)
		View waiting = row(open, "A0");
		assertEquals("等待配送", ((android.widget.TextView) waiting.findViewById(R.id.tvOrderFlag)).getText().toString());
		waiting.findViewById(R.id.btnSureGet).performClick();
		confirm("确定");
		assertEquals("配送未完成，再等等吧，亲！", ShadowToast.getTextOfLatestToast());
		assertEquals("0", stored("A0").getFlag());
		row(open, "A1").findViewById(R.id.btnSureGet).performClick();
		confirm("确定");
		assertEquals("确认收货成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2", stored("A1").getFlag());
		View received = row(open, "A1");
		assertEquals(View.GONE, received.findViewById(R.id.btnSureGet).getVisibility());
		assertEquals(View.VISIBLE, received.findViewById(R.id.btnPayment).getVisibility());

		// pay opens PayActivity with the order, a row opens its detail
		row(open, "A2").findViewById(R.id.btnPayment).performClick();
		idle();
		Intent pay = shadowOf(activity).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("A2", ((order) pay.getSerializableExtra("orderContent")).getOrderNumber());
		open.performItemClick(null, position(open, "A0"), 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("A0", ((order) detail.getSerializableExtra("content")).getOrderNumber());

		// the finished tab lists only flag "3"
		activity.findViewById(R.id.rabtnFinish).performClick();
		idle();
		View finishView = activity.getFragmentManager().findFragmentByTag("finish").getView();
		ListView done = ((PullToRefreshListView) finishView.findViewById(R.id.listView)).getRefreshableView();
		assertEquals(1, orderRows(done));
		assertEquals("交易成功", ((android.widget.TextView) row(done, "A3").findViewById(R.id.tvOrderFlag)).getText().toString());
	}

	@Test
	public void orderDetailDeletesSavesCancelsAndCalls() {
		MyUser user = signUp(null);
		order o = saveOrder(user, "B0", "0", "30", "虾", "蟹", "鱼");
		OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent(app(), OrderDetailActivity.class).putExtra("content", o)).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutChange).getVisibility());
		Button delete = (Button) activity.findViewById(R.id.btnDelete);
		assertFalse(delete.isEnabled());
		ListView list = (ListView) activity.findViewById(R.id.lvOrderDetali);

		// check the middle row; offline, delete, save and cancel each say so once and drop the spinner
		((CheckBox) list.getAdapter().getView(2, null, list).findViewById(R.id.boxChecked)).setChecked(true);
		idle();
		assertTrue(delete.isEnabled());
		network(false);
		delete.performClick();
		assertTrue(settles());
		assertEquals("删除失败，请重试", ShadowToast.getTextOfLatestToast());
		assertFalse(dialogShowing());
		activity.findViewById(R.id.btnSave).performClick();
		assertTrue(settles());
		assertEquals("保存失败，请重试", ShadowToast.getTextOfLatestToast());
		assertFalse(dialogShowing());
		activity.findViewById(R.id.btnDeleteThisOrder).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(settles());
		assertEquals("取消订单失败，请重试", ShadowToast.getTextOfLatestToast());
		assertFalse(dialogShowing());
		assertFalse(activity.isFinishing());

		// online, delete again: stored without the middle row
		network(true);
		delete.performClick();
		idle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("虾", "鱼"), stored("B0").getGoodsName());

		// plus on the first row, minus stops at 1 on the second, an extra goods count edited: saved
		list.getAdapter().getView(1, null, list).findViewById(R.id.img_jia).performClick();
		list.getAdapter().getView(2, null, list).findViewById(R.id.img_jian).performClick();
		activity.findViewById(R.id.bt_seeAtatch).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_attachLayer).getVisibility());
		LinearLayout item = (LinearLayout) ((LinearLayout) activity.findViewById(R.id.ll_attachItem)).getChildAt(0);
		assertEquals("葱", ((EditText) item.getChildAt(0)).getText().toString());
		((EditText) item.getChildAt(1)).setText("5");
		activity.findViewById(R.id.bt_sureAttach).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.rl_attachLayer).getVisibility());
		activity.findViewById(R.id.btnSave).performClick();
		idle();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		order saved = stored("B0");
		assertEquals(Arrays.asList("2", "1"), saved.getDeliveryNum());
		assertTrue(saved.getAttachGoods().contains("\"num\":\"5\""));

		// call the deliverer: the dialer opens with the number
		activity.findViewById(R.id.layoutCallDelivery).performClick();
		confirm("呼叫");
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000000", dial.getDataString());

		// cancel the order: the stored order is deleted and the screen closes
		activity.findViewById(R.id.btnDeleteThisOrder).performClick();
		confirm("我要取消");
		assertEquals("订单成功取消", ShadowToast.getTextOfLatestToast());
		assertNull(stored("B0"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void recreatedOrdersKeepOneFragmentEach_paySuccessOnlyFromTheApp_failedUpdateStops() {
		MyUser user = signUp(null);
		saveOrder(user, "C2", "2", "10", "虾");
		ActivityController<OrderActivity> controller = Robolectric.buildActivity(OrderActivity.class).setup();
		idle();
		controller.get().findViewById(R.id.rabtnFinish).performClick();
		idle();

		// rotation: the restored fragments are kept, none added over them
		controller.recreate();
		idle();
		FragmentManager fm = controller.get().getFragmentManager();
		assertEquals(2, fm.getFragments().size());

		// the finished list's view rebuilt: one query, its spinner goes away
		Fragment finish = fm.findFragmentByTag("finish");
		fm.beginTransaction().detach(finish).commitNow();
		fm.beginTransaction().attach(finish).commitNow();
		idle();
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d.isShowing());

		// a pay-success broadcast from another app reaches no receiver
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			assertFalse(w.getIntentFilter().hasAction("PaySuccess"));

		// the app's own pay-success broadcast while offline: told once, no endless retry
		network(false);
		LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("PaySuccess").putExtra("PaySuccess", "success"));
		assertTrue(settles());
		assertEquals("订单状态更新失败", ShadowToast.getTextOfLatestToast());
		network(true);
		assertEquals("2", stored("C2").getFlag());
	}
}
