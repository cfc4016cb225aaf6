package com.example.doupo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindCallback;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.example.doupo.JsonEntity.RootClass;
import com.example.doupo.R;
import com.example.doupo.info.MyUser;
import com.example.doupo.info.order;
import com.example.doupo.info.shoppingCar;
import com.google.gson.Gson;

/**
 * 购物车（job 21）与确认订单（job 22），经 Bmob 替身的数据和一个已注册的用户。
 */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

	private Application app;
	private MyUser user;

	@Before
	public void setUp() {
		// 购物车的行和编辑状态是静态的，同一个沙箱里的测试之间会留下来
		ShoppingCarActivity.list.clear();
		ShoppingCarActivity.numVisibleFlag = false;
		ShoppingCarActivity.clickBoxFlag = false;
		app = RuntimeEnvironment.getApplication();
		user = new MyUser();
		user.setUsername("小王");
		user.setPassword("123456");
		user.setEatery("老王饭馆");
		user.setAdress("中山路1号");
		user.setMobilePhoneNumber("13800000000");
		user.signUp(app, new SaveListener() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(int code, String msg) {
				throw new AssertionError(msg);
			}
		});
		idle();
	}

	@Test
	public void cartLoadsPicturesEditsDeletesAndSaves() throws Exception {
		JSONObject shrimp = firstGoods("xianhuoxialei");
		JSONObject clam = firstGoods("haixialei");
		addCartRow(shrimp, "xianhuoxialei", "1");
		addCartRow(clam, "haixialei", "0");
		ShoppingCarActivity cart = openCart();

		// 每行带着它所在商品表里的图片地址
		assertEquals(2, ShoppingCarActivity.list.size());
		assertEquals(url(shrimp), cart.imgUrl.get(0));
		assertEquals(url(clam), cart.imgUrl.get(1));
		assertEquals(shrimp.getString("mingcheng"), text(row(cart, 0), R.id.tv_scName));
		assertEquals("1", text(row(cart, 0), R.id.tv_num2));
		assertTrue(cart.btnUpOrder.isEnabled());

		// 编辑：减到 0 为止，保存后全是 0，结算关闭
		cart.tvChange.performClick();
		assertEquals(View.VISIBLE, row(cart, 0).findViewById(R.id.layoutNumChange1).getVisibility());
		row(cart, 0).findViewById(R.id.btn_jian).performClick();
		row(cart, 1).findViewById(R.id.btn_jian).performClick();
		assertEquals("0", text(row(cart, 1), R.id.tv_num));
		cart.tvSave.performClick();
		idle();
		assertEquals(List.of("0", "0"), storedQuantities());
		assertFalse(cart.btnUpOrder.isEnabled());
		assertEquals(View.VISIBLE, cart.tvChange.getVisibility());
		assertEquals(View.GONE, cart.saveLayout.getVisibility());

		// 全选后取消第二行：全选框随之取消，只删第一行；加第二行后保存
		cart.tvChange.performClick();
		row(cart, 1).findViewById(R.id.btn_jia).performClick();
		cart.boxAllChecked.performClick();
		idle();
		row(cart, 1).findViewById(R.id.boxChecked).performClick();
		idle();
		assertFalse(cart.boxAllChecked.isChecked());
		cart.btnDelete.performClick();
		assertEquals(1, ShoppingCarActivity.list.size());
		cart.tvSave.performClick();
		idle();
		assertEquals(List.of("1"), storedQuantities());
		assertEquals(clam.getString("mingcheng"), storedRows().get(0).getGoodsName());
		assertTrue(cart.btnUpOrder.isEnabled());
	}

	@Test
	public void emptyCartShowsEmptyStateAndLeadsHome() {
		Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity.radioGroup.check(R.id.rabtn_shopcar);
		ShoppingCarActivity cart = openCart();

		assertEquals(View.VISIBLE, cart.layoutEmpty.getVisibility());
		assertEquals(View.GONE, cart.listView.getVisibility());
		assertEquals(View.GONE, cart.tvChange.getVisibility());
		assertFalse(cart.btnUpOrder.isEnabled());
		cart.btnSeeAround.performClick();
		assertEquals(R.id.rabtn_index, MainActivity.radioGroup.getCheckedRadioButtonId());
	}

	@Test
	public void confirmingSavesTheOrderZeroesTheCartAndPushes() throws Exception {
		JSONObject shrimp = firstGoods("xianhuoxialei");
		addCartRow(shrimp, "xianhuoxialei", "2");
		addCartRow(firstGoods("haixialei"), "haixialei", "0");
		SureOrderActivity sure = openSureOrder();

		assertEquals("老王饭馆", sure.tvEathouseName.getText().toString());
		assertTrue(sure.tvOrderNum.getText().toString().startsWith(user.getObjectId()));
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), sure.tvTime.getText().toString());

		// 日期选择：月份加一，不补零
		sure.tvTime.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2030, 0, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("2030/1/5", sure.tvTime.getText().toString());

		// 附加商品：数量 0 被拒绝；加两项再删掉一项
		View layer = sure.findViewById(R.id.rl_addGoodsLayer);
		LinearLayout items = (LinearLayout) sure.findViewById(R.id.ll_attachItem);
		attach(sure, "姜", "0");
		assertEquals("数量输入不合法请重输", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, layer.getVisibility());
		assertEquals(0, items.getChildCount());
		attach(sure, "姜", "2.5");
		attach(sure, "蒜", "3");
		assertEquals(View.GONE, layer.getVisibility());
		((RelativeLayout) items.getChildAt(1)).getChildAt(0).performClick();
		assertEquals(1, items.getChildCount());

		sure.findViewById(R.id.rabtnPm).performClick();
		sure.etMessage.setText("早点送");
		Dialog confirm = clickSureUp(sure);
		assertEquals("是", label(confirm));
		confirm.findViewById(R.id.text2).performClick();
		idle();

		assertEquals("订单提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(sure.isFinishing());
		assertTrue(pushed());
		assertEquals(List.of("0", "0"), storedQuantities());
		List<order> orders = storedOrders();
		assertEquals(1, orders.size());
		order saved = orders.get(0);
		assertEquals(List.of(shrimp.getString("mingcheng")), saved.getGoodsName());
		assertEquals(List.of("2"), saved.getBuyQuantity());
		assertEquals(List.of("2"), saved.getDeliveryNum());
		assertEquals(List.of(shrimp.getJSONArray("guige").getString(0)), saved.getStandard());
		assertEquals(List.of(shrimp.getJSONArray("danjia").getString(0)), saved.getUnitPrice());
		assertEquals("0", saved.getFlag());
		assertEquals("早点送", saved.getMessage());
		assertEquals(sure.tvOrderNum.getText().toString(), saved.getOrderNumber());
		RootClass attached = new Gson().fromJson(saved.getAttachGoods(), RootClass.class);
		assertEquals(1, attached.getAttachItem().size());
		assertEquals("姜", attached.getAttachItem().get(0).getName());
		assertEquals("2.5", attached.getAttachItem().get(0).getNum());
		JSONObject row = storedOrderRow();
		assertEquals("2030/1/5下午", row.getString("deliveryTime"));
	}

	@Test
	public void overdueDeliveredOrderBlocksWithItsDialog() throws Exception {
		order delivered = new order();
		delivered.setUser(user);
		delivered.setFlag("2");
		delivered.setValue("deliveryEndTime", "2016年5月3日 10:00:00");
		delivered.save(app, new SaveListener() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(int code, String msg) {
				throw new AssertionError(msg);
			}
		});
		idle();
		addCartRow(firstGoods("xianhuoxialei"), "xianhuoxialei", "1");
		SureOrderActivity sure = openSureOrder();

		// 网络时间由本机 127.0.0.1 上的代理回答（请求不出本机）
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Thread answer = new Thread(() -> answerWithDate(server));
		answer.start();
		ProxySelector before = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, server.getLocalSocketAddress()));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		Dialog blocked = null;
		try {
			clickSureUp(sure).findViewById(R.id.text2).performClick();
			// 取网络时间的线程回来后，主线程比较时间并弹框
			for (int i = 0; i < 100 && !"确定".equals(label(blocked)); i++) {
				Thread.sleep(50);
				idle();
				blocked = ShadowDialog.getLatestDialog();
			}
		} finally {
			ProxySelector.setDefault(before);
			server.close();
		}

		// 超时未付款：不保存新订单，弹出提示框，确定后去订单页
		assertEquals("确定", label(blocked));
		assertEquals("取消", ((TextView) blocked.findViewById(R.id.text)).getText().toString());
		assertTrue(((TextView) blocked.findViewById(R.id.content)).getText().toString().contains("未付款"));
		assertEquals(1, storedOrders().size());
		blocked.findViewById(R.id.text2).performClick();
		Intent next = shadowOf(sure).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("true", next.getStringExtra("exitStatus"));
	}

	// ---------------- 帮助方法 ----------------

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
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
		assertEquals(SureOrderActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SureOrderActivity.class, intent).setup().get();
	}

	/** 购物车列表第 position 行的视图（每次重新绑定，反映当前数据） */
	private static View row(ShoppingCarActivity cart, int position) {
		ListView lv = cart.listView;
		return lv.getAdapter().getView(position, null, lv);
	}

	private static void attach(SureOrderActivity sure, String name, String num) {
		sure.findViewById(R.id.ib_attachGoods).performClick();
		((EditText) sure.findViewById(R.id.ed_name)).setText(name);
		((EditText) sure.findViewById(R.id.ed_num)).setText(num);
		((EditText) sure.findViewById(R.id.ed_unit)).setText("斤");
		((EditText) sure.findViewById(R.id.ed_format)).setText("大");
		sure.findViewById(R.id.bt_sureAttach).performClick();
	}

	/** 自定义对话框右边按钮的字，别的对话框为 null */
	private static String label(Dialog dialog) {
		View v = dialog == null ? null : dialog.findViewById(R.id.text2);
		return v instanceof TextView ? ((TextView) v).getText().toString() : null;
	}

	private static Dialog clickSureUp(SureOrderActivity sure) {
		sure.findViewById(R.id.btnSureUp).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static boolean pushed() {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BmobPush")) {
			if (item.msg.contains("newOder")) {
				return true;
			}
		}
		return false;
	}

	/** 商品表的第一行（替身的原样 JSON） */
	private JSONObject firstGoods(String table) {
		final JSONArray[] rows = new JSONArray[1];
		new BmobQuery<Object>(table).findObjects(app, new FindCallback() {
			@Override
			public void onSuccess(JSONArray array) {
				rows[0] = array;
			}

			@Override
			public void onFailure(int code, String msg) {
				throw new AssertionError(msg);
			}
		});
		idle();
		return rows[0].optJSONObject(0);
	}

	private void addCartRow(JSONObject goods, String table, String quantity) throws Exception {
		shoppingCar row = new shoppingCar();
		row.setUser(user);
		row.setGoodsName(goods.getString("mingcheng"));
		row.setGoodsTableName(table);
		row.setStandard(goods.getJSONArray("guige").getString(0));
		row.setUnit(goods.getJSONArray("danwei").getString(0));
		row.setUnitPrice(goods.getJSONArray("danjia").getString(0));
		row.setBuyQuantity(quantity);
		row.save(app, new SaveListener() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(int code, String msg) {
				throw new AssertionError(msg);
			}
		});
		idle();
	}

	private List<shoppingCar> storedRows() {
		final List<shoppingCar> rows = new ArrayList<shoppingCar>();
		BmobQuery<shoppingCar> query = new BmobQuery<shoppingCar>();
		query.addWhereEqualTo("user", user);
		query.findObjects(app, new FindListener<shoppingCar>() {
			@Override
			public void onSuccess(List<shoppingCar> list) {
				rows.addAll(list);
			}

			@Override
			public void onError(int code, String msg) {
				throw new AssertionError(msg);
			}
		});
		idle();
		return rows;
	}

	private List<String> storedQuantities() {
		List<String> quantities = new ArrayList<String>();
		for (shoppingCar row : storedRows()) {
			quantities.add(row.getBuyQuantity());
		}
		return quantities;
	}

	private List<order> storedOrders() {
		final List<order> orders = new ArrayList<order>();
		BmobQuery<order> query = new BmobQuery<order>();
		query.addWhereEqualTo("user", user);
		query.findObjects(app, new FindListener<order>() {
			@Override
			public void onSuccess(List<order> list) {
				orders.addAll(list);
			}

			@Override
			public void onError(int code, String msg) {
				throw new AssertionError(msg);
			}
		});
		idle();
		return orders;
	}

	/** order 没有 deliveryTime 的读取方法，读原样的行 */
	private JSONObject storedOrderRow() {
		final JSONArray[] rows = new JSONArray[1];
		new BmobQuery<Object>("order").findObjects(app, new FindCallback() {
			@Override
			public void onSuccess(JSONArray array) {
				rows[0] = array;
			}

			@Override
			public void onFailure(int code, String msg) {
				throw new AssertionError(msg);
			}
		});
		idle();
		assertEquals(1, rows[0].length());
		return rows[0].optJSONObject(0);
	}

	/** 本机的小代理：读完请求头，回答一个带当前 Date 头的空响应 */
	private static void answerWithDate(ServerSocket server) {
		SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		http.setTimeZone(TimeZone.getTimeZone("GMT"));
		try (Socket s = server.accept()) {
			InputStream in = s.getInputStream();
			int tail = 0, c;
			while (tail != 0x0d0a0d0a && (c = in.read()) != -1) {
				tail = (tail << 8) | c;
			}
			OutputStream out = s.getOutputStream();
			out.write(("HTTP/1.1 200 OK\r\nDate: " + http.format(new Date())
					+ "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
			out.flush();
		} catch (IOException e) {
			// 测试结束时关闭了 server
		}
	}
}
