package com.example.doupo.activity;

import static com.example.doupo.OrderTest.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindCallback;
import cn.bmob.v3.listener.SaveListener;

import com.example.doupo.R;
import com.example.doupo.info.MainBean;
import com.example.doupo.info.MyUser;
import com.example.doupo.info.order;
import com.example.doupo.info.shoppingCar;

/** 购物车与确认订单，经 Bmob 替身的数据和一个已注册的用户。 */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final MyUser user = new MyUser();
	/**
	 * Shared by every save in the setup code. Any failed save fails the test.
	 */
	private final SaveListener ok = new SaveListener() {
		@Override
		public void onSuccess() {
		}

		@Override
		public void onFailure(int code, String msg) {
			throw new AssertionError(msg);
		}
	};

	@Before
	public void signUp() {
		// 购物车的行和编辑状态是静态的，同一个沙箱里的测试之间会留下来
		ShoppingCarActivity.list.clear();
		ShoppingCarActivity.numVisibleFlag = false;
		user.setUsername("小王");
		user.setPassword("123456");
		// The eatery name is what SureOrderActivity shows as the delivery name.
		user.setEatery("老王饭馆");
		user.signUp(app, ok);
		// The sign-up must finish before any cart row is saved with this user.
		idle();
	}

	@Test
	public void cartLoadsPicturesEditsDeletesAndSaves() throws Exception {
		JSONObject shrimp = goods("xianhuoxialei");
		JSONObject clam = goods("haixialei");
		// One row above 0 is enough for checkout to be enabled.
		addCartRow(shrimp, "xianhuoxialei", "1");
		addCartRow(clam, "haixialei", "0");
		ShoppingCarActivity cart = openCart();

		// 每行带着它所在商品表里的图片地址
		assertEquals(List.of(url(shrimp), url(clam)), cart.imgUrl);
		assertEquals("1", text(row(cart, 0), R.id.tv_num2));
		assertTrue(cart.btnUpOrder.isEnabled());

		// 屏幕重建（如转屏）后的新购物车：每行只出现一次，带着图片地址
		cart = openCart();
		assertEquals(List.of(url(shrimp), url(clam)), cart.imgUrl);
		// The static list is reused by the second screen. Two rows, not four, shows that reloading
		// replaced them instead of appending.
		assertEquals(2, cart.listView.getAdapter().getCount());

		// 编辑：减到 0 为止；保存后全是 0，结算关闭
		cart.tvChange.performClick();
		// Row 0 drops from 1 to 0. Row 1 is already at 0 and stays there, since the quantity does
		// not go below 0.
		row(cart, 0).findViewById(R.id.btn_jian).performClick();
		row(cart, 1).findViewById(R.id.btn_jian).performClick();
		cart.tvSave.performClick();
		idle();
		assertEquals("0,0", mine("shoppingCar", "buyQuantity"));
		assertFalse(cart.btnUpOrder.isEnabled());
		assertEquals(View.GONE, cart.saveLayout.getVisibility());

		// 全选后取消第二行：全选框随之取消，只删第一行；第二行加一后保存
		cart.tvChange.performClick();
		// Row 1 goes back from 0 to 1 before the selection steps.
		row(cart, 1).findViewById(R.id.btn_jia).performClick();
		cart.boxAllChecked.performClick();
		idle();
		// Unchecking one row after select-all has to clear the select-all box, and only row 0
		// stays marked for deletion.
		row(cart, 1).findViewById(R.id.boxChecked).performClick();
		idle();
		assertFalse(cart.boxAllChecked.isChecked());
		cart.btnDelete.performClick();
		// 离线保存失败：删掉的行仍待删，联网后再保存才真正删掉
		network(false);
		cart.tvSave.performClick();
		idle();
		assertEquals("保存失败，请重试", ShadowToast.getTextOfLatestToast());
		network(true);
		cart.tvSave.performClick();
		idle();
		// Only the haixialei row survives, with the quantity of 1 set earlier.
		assertEquals(clam.getString("mingcheng"), mine("shoppingCar", "goodsName"));
		assertEquals("1", mine("shoppingCar", "buyQuantity"));
		assertTrue(cart.btnUpOrder.isEnabled());

		// 离线打开购物车：查询失败后进度框关掉
		network(false);
		cart = openCart();
		assertFalse(cart.dialog.isShowing());
		// OrderTest.network is shared state, so the network is restored before the test ends.
		network(true);
	}

	@Test
	public void emptyCartShowsEmptyStateAndLeadsHome_thenShowsGoodsAddedWithoutAStandard() {
		// MainActivity sets up the static radioGroup that the cart's "see around" button switches.
		Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity.radioGroup.check(R.id.rabtn_shopcar);
		ActivityController<ShoppingCarActivity> tab = Robolectric.buildActivity(ShoppingCarActivity.class).setup();
		idle();
		ShoppingCarActivity cart = tab.get();

		assertEquals(View.VISIBLE, cart.layoutEmpty.getVisibility());
		assertEquals(View.GONE, cart.listView.getVisibility());
		assertFalse(cart.btnUpOrder.isEnabled());
		cart.btnSeeAround.performClick();
		assertEquals(R.id.rabtn_index, MainActivity.radioGroup.getCheckedRadioButtonId());

		// 没有规格的商品：详情显示唯一的价格，回到购物车标签时这一行带着它
		MainBean bean = new MainBean();
		bean.setMingchen("罗氏虾");
		// A single empty standard means the goods have no standard, so the detail screen shows the
		// only price.
		bean.setGuige(List.of(""));
		bean.setDanwei(List.of("斤"));
		bean.setDanjia(List.of("42"));
		GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, new Intent(app,
				GoodsDetailActivity.class).putExtra("mainBean", bean).putExtra("tableName", "xianhuoxialei")).setup().get();
		idle();
		assertEquals("42", ((TextView) detail.findViewById(R.id.tvprice)).getText().toString());
		detail.findViewById(R.id.btnAddShopCar).performClick();
		idle();
		// Cycling the same controller, instead of building a new cart, checks that the existing
		// screen reloads when shown again.
		tab.pause().stop().restart().resume();
		idle();
		assertEquals("罗氏虾", text(row(cart, 0), R.id.tv_scName));
		assertEquals("42", text(row(cart, 0), R.id.tv_unitPrice));
	}

	@Test
	public void confirmingSavesTheOrderZeroesTheCartAndPushes() throws Exception {
		JSONObject shrimp = goods("xianhuoxialei");
		// The haixialei row has quantity 0, so it must stay out of the order.
		addCartRow(shrimp, "xianhuoxialei", "2");
		addCartRow(goods("haixialei"), "haixialei", "0");
		SureOrderActivity sure = openSureOrder();
		assertEquals("老王饭馆", sure.tvEathouseName.getText().toString());

		// 日期选择：月份加一，不补零
		sure.tvTime.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month index 0 is January, so the stored time starts with "2030/1/5". The afternoon radio
		// button chosen later appends "下午".
		picker.updateDate(2030, 0, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// 附加商品：数量 0 被拒绝，层不关；加两项再删掉第二项
		LinearLayout items = (LinearLayout) sure.findViewById(R.id.ll_attachItem);
		attach(sure, "姜", "0");
		assertEquals("数量输入不合法请重输", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, sure.findViewById(R.id.rl_addGoodsLayer).getVisibility());
		attach(sure, "姜", "2.5");
		attach(sure, "蒜", "3");
		assertEquals(View.GONE, sure.findViewById(R.id.rl_addGoodsLayer).getVisibility());
		((RelativeLayout) items.getChildAt(1)).getChildAt(0).performClick();
		assertEquals(1, items.getChildCount());

		sure.findViewById(R.id.rabtnPm).performClick();
		sure.etMessage.setText("早点送");
		// The confirm dialog's right button reads "是", and clicking it submits.
		Dialog confirm = clickSureUp(sure);
		assertEquals("是", label(confirm));
		confirm.findViewById(R.id.text2).performClick();
		idle();

		assertEquals("订单提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(sure.isFinishing());
		assertEquals("pushMessageAll: newOder", ShadowLog.getLogsForTag("BmobPush").get(0).msg);
		// Both cart rows are kept but zeroed: 2 becomes 0, and 0 stays 0.
		assertEquals("0,0", mine("shoppingCar", "buyQuantity"));
		JSONObject o = rows("order", true).getJSONObject(0);
		// Every list field holds only the shrimp row, and deliveryNum starts equal to buyQuantity.
		assertEquals("[\"" + shrimp.getString("mingcheng") + "\"]", o.getString("goodsName"));
		assertEquals("[\"2\"]", o.getString("buyQuantity"));
		assertEquals("[\"2\"]", o.getString("deliveryNum"));
		assertEquals("[\"" + shrimp.getJSONArray("danjia").getString(0) + "\"]", o.getString("unitPrice"));
		// Only 姜 remains, with the name, quantity, unit and format typed in attach().
		assertEquals("{\"attachItem\":[{\"name\":\"姜\",\"num\":\"2.5\",\"unit\":\"斤\",\"format\":\"大\"}]}",
				o.getString("attachGoods"));
		assertEquals("2030/1/5下午", o.getString("deliveryTime"));
		assertEquals("早点送", o.getString("message"));
		assertEquals("0", o.getString("flag"));
	}

	@Test
	public void overdueDeliveredOrderBlocksWithItsDialog() throws Exception {
		order delivered = new order();
		delivered.setUser(user);
		delivered.setFlag("2");
		// Delivered on 2016-05-03 at 10:00, which is far behind the date answered below.
		delivered.setValue("deliveryEndTime", "2016年5月3日 10:00:00");
		delivered.save(app, ok);
		addCartRow(goods("xianhuoxialei"), "xianhuoxialei", "1");
		SureOrderActivity sure = openSureOrder();
		submitWithNetTime(sure, new Date());
		Dialog blocked = ShadowDialog.getLatestDialog();

		// 超时未付款：不存新订单，弹框，确定后去订单页
		assertEquals("确定", label(blocked));
		assertTrue(text(blocked.getWindow().getDecorView(), R.id.content).contains("未付款"));
		// The only order row is the delivered one, so nothing new was saved.
		assertEquals(1, rows("order", true).length());
		blocked.findViewById(R.id.text2).performClick();
		Intent next = shadowOf(sure).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
		// The order screen is opened with exitStatus "true".
		assertEquals("true", next.getStringExtra("exitStatus"));
	}

	@Test
	public void failedSubmitKeepsTheCart_retryDoesNotRepeatRows_deliveryHoursAgoAcrossMidnightIsNotOverdue()
			throws Exception {
		order delivered = new order();
		delivered.setUser(user);
		delivered.setFlag("2");
		// Delivered at 23:00. The time answered later is 02:00 on the next day.
		delivered.setValue("deliveryEndTime", "2016年5月2日 23:00:00");
		delivered.save(app, ok);
		addCartRow(goods("xianhuoxialei"), "xianhuoxialei", "2");
		SureOrderActivity sure = openSureOrder();

		// 取不到网络时间：提示检查网络，不存订单，购物车数量还原
		submitWithNetTime(sure, null);
		assertEquals("请检查网络...", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows("order", true).length());
		assertEquals("2", mine("shoppingCar", "buyQuantity"));

		// 再提交：前一天 23 点送达、现在 2 点，只过了 3 小时，不算超时；共用的购物车行不重复
		submitWithNetTime(sure, new SimpleDateFormat("yyyy年M月d日 HH:mm:ss").parse("2016年5月3日 02:00:00"));
		assertEquals("订单提交成功", ShadowToast.getTextOfLatestToast());
		// The delivered order plus the new one.
		assertEquals(2, rows("order", true).length());
		// The failed attempt left no duplicate cart row, so the shared list still holds one row.
		assertEquals(1, ShoppingCarActivity.list.size());
	}

	/**
	 * 点“是”提交，等到提示或“确定”框。网络时间由 127.0.0.1 上的小代理回答 date；date 为 null 时代理已关，连不上。
	 * 请求不出本机。
	 */
	private static void submitWithNetTime(SureOrderActivity sure, Date date) throws Exception {
		// Port 0 picks a free loopback port, and the backlog of 1 is enough for the single
		// request.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		SocketAddress proxy = server.getLocalSocketAddress();
		// Closing the socket right away makes the connection fail, which is the "no network time"
		// case.
		if (date == null) {
			server.close();
		} else {
			new Thread(() -> answerWithDate(server, date)).start();
		}
		ProxySelector before = ProxySelector.getDefault();
		// Every URI is routed to the local proxy, so the app's time request reaches answerWithDate
		// whatever host it names.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return List.of(new Proxy(Proxy.Type.HTTP, proxy));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		// Resetting lets the loop stop on a toast from this submit only.
		ShadowToast.reset();
		try {
			clickSureUp(sure).findViewById(R.id.text2).performClick();
			// Stops at a toast, or at a dialog whose right button reads "确定", or after 100 × 50
			// ms. idle() delivers whatever the request thread posted.
			for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null
					&& !"确定".equals(label(ShadowDialog.getLatestDialog())); i++) {
				Thread.sleep(50);
				idle();
			}
			idle();
		} finally {
			// The finally block restores the selector and closes the server. Closing also makes an
			// accept that is still waiting throw, which ends the answering thread.
			ProxySelector.setDefault(before);
			server.close();
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** 自定义对话框右边按钮的字，别的对话框为 null */
	private static String label(Dialog dialog) {
		// Returns null for a null dialog, and for one without a text2 TextView.
		View v = dialog == null ? null : dialog.findViewById(R.id.text2);
		return v instanceof TextView ? ((TextView) v).getText().toString() : null;
	}

	private static String url(JSONObject goods) throws Exception {
		return goods.getJSONObject("tupian").getString("url");
	}

	private ShoppingCarActivity openCart() {
		ShoppingCarActivity cart = Robolectric.buildActivity(ShoppingCarActivity.class).setup().get();
		idle();
		return cart;
	}

	private SureOrderActivity openSureOrder() {
		ShoppingCarActivity cart = openCart();
		cart.btnUpOrder.performClick();
		Intent intent = shadowOf(cart).getNextStartedActivity();
		return Robolectric.buildActivity(SureOrderActivity.class, intent).setup().get();
	}

	/** 购物车第 position 行，按当前数据重新绑定 */
	private static View row(ShoppingCarActivity cart, int position) {
		// Each call binds a new view from the current data. Clicks on it reach the adapter's
		// listeners, so they change the data, not a visible row.
		return cart.listView.getAdapter().getView(position, null, cart.listView);
	}

	private static void attach(SureOrderActivity sure, String name, String num) {
		sure.findViewById(R.id.ib_attachGoods).performClick();
		((EditText) sure.findViewById(R.id.ed_name)).setText(name);
		((EditText) sure.findViewById(R.id.ed_num)).setText(num);
		((EditText) sure.findViewById(R.id.ed_unit)).setText("斤");
		((EditText) sure.findViewById(R.id.ed_format)).setText("大");
		sure.findViewById(R.id.bt_sureAttach).performClick();
	}

	private static Dialog clickSureUp(SureOrderActivity sure) {
		sure.findViewById(R.id.btnSureUp).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** 替身里的原样 JSON 行，mine 时只取本用户的 */
	private JSONArray rows(String table, boolean mine) {
		final JSONArray[] found = new JSONArray[1];
		BmobQuery<Object> query = new BmobQuery<Object>(table);
		if (mine) {
			query.addWhereEqualTo("user", user);
		}
		query.findObjects(app, new FindCallback() {
			@Override
			public void onSuccess(JSONArray array) {
				found[0] = array;
			}

			@Override
			public void onFailure(int code, String msg) {
				throw new AssertionError(msg);
			}
		});
		idle();
		return found[0];
	}

	/** 本用户各行某字段，逗号相连 */
	private String mine(String table, String field) {
		JSONArray rows = rows(table, true);
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < rows.length(); i++) {
			values.add(rows.optJSONObject(i).optString(field));
		}
		return String.join(",", values);
	}

	/**
	 * Uses the first row of the goods table. The cart rows built from it take its first standard
	 * and first price.
	 */
	private JSONObject goods(String table) {
		return rows(table, false).optJSONObject(0);
	}

	private void addCartRow(JSONObject goods, String table, String quantity) throws Exception {
		shoppingCar row = new shoppingCar();
		row.setUser(user);
		row.setGoodsName(goods.getString("mingcheng"));
		row.setGoodsTableName(table);
		row.setStandard(goods.getJSONArray("guige").getString(0));
		row.setUnitPrice(goods.getJSONArray("danjia").getString(0));
		row.setBuyQuantity(quantity);
		row.save(app, ok);
		idle();
	}

	/** 读完请求头，回答一个带 Date 头（date）的空响应 */
	private static void answerWithDate(ServerSocket server, Date date) {
		// Date headers use English day and month names in GMT, so the locale and time zone are
		// fixed.
		SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		http.setTimeZone(TimeZone.getTimeZone("GMT"));
		try (Socket s = server.accept()) {
			InputStream in = s.getInputStream();
			// tail keeps the last four bytes read; older bytes shift out of the int. It equals
			// 0x0d0a0d0a right after CR LF CR LF, the end of the request headers, or the loop ends
			// when the stream closes.
			int tail = 0, c;
			while (tail != 0x0d0a0d0a && (c = in.read()) != -1) {
				tail = (tail << 8) | c;
			}
			// Answers with an empty body and closes, so the client reads only the headers.
			s.getOutputStream().write(("HTTP/1.1 200 OK\r\nDate: " + http.format(date)
					+ "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
		} catch (IOException e) {
			// 测试结束时关闭了 server
		}
	}
}
