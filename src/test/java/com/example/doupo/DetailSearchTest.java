/*
 * Drives SearchActivity and GoodsDetailActivity under Robolectric against the rows the Bmob store
 * returns. The search test types into the search box and checks toasts, hit counts, the visibility
 * of the screenSavers view and the intent a row click starts. The detail tests pass a hand-built
 * MainBean with the table name that detail() fixes, then read the name, price, unit, price range,
 * standard buttons and quantity counter, and follow the buttons to login, to the cart tab or to a
 * new shoppingCar row. Bmob answers arrive through the main looper, so each step that queries
 * calls idle() before asserting.
 */
package com.example.doupo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindCallback;
import cn.bmob.v3.listener.SaveListener;
import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.example.doupo.activity.GoodsDetailActivity;
import com.example.doupo.activity.LoginActivity;
import com.example.doupo.activity.MainActivity;
import com.example.doupo.activity.SearchActivity;
import com.example.doupo.info.MainBean;
import com.example.doupo.info.MyUser;
import com.example.doupo.info.shoppingCar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 搜索和商品详情,数据来自 Bmob 替身的种子数据 */
@RunWith(RobolectricTestRunner.class)
public class DetailSearchTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void buildMain() {
		// 详情页的首页、购物车按钮切换 MainActivity.radioGroup
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	@Test
	public void searchListsHitsOfAllTablesAndToasts() {
		// setup() takes the activity through create, start and resume, so its views and listeners
		// exist before the first click.
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listView);
		View saver = a.findViewById(R.id.screenSavers);
		// Before any search the screenSavers view is shown in place of results.
		assertEquals(View.VISIBLE, saver.getVisibility());

		search(a, "");
		assertEquals("输入内容为空", ShadowToast.getTextOfLatestToast());

		// 虾: 三张非套餐表里 flag 为 "0" 的 17 行(样品虾 flag 为 "1",不算);41 个回答到齐前再点只提示
		search(a, "虾");
		// This second click comes before idle(), while the first search's answers are still
		// queued, so it only gets the busy toast.
		a.findViewById(R.id.imgbtn_search).performClick();
		assertEquals("正在收索,别急", ShadowToast.getTextOfLatestToast());
		// Delivers every queued query answer, after which the list holds the merged hits.
		idle();
		assertEquals(17, list.getAdapter().getCount());
		assertEquals(View.GONE, saver.getVisibility());
		List<String> names = names(list);
		assertTrue(names.contains("基围虾") && names.contains("大海虾") && names.contains("冻白虾"));
		assertTrue(!names.contains("样品虾"));

		// 点一行打开详情,带上这一行和它的表名
		int row = names.indexOf("大海虾");
		// The index comes from names(), which reads in adapter order, so it is also the row's
		// position.
		list.performItemClick(null, row, row);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The tableName extra names the table the clicked row came from.
		assertEquals("haixialei", detail.getStringExtra("tableName"));
		assertEquals("大海虾", ((MainBean) detail.getSerializableExtra("mainBean")).getMingchen());

		// 套餐表不按 flag 过滤,新的搜索换掉旧的结果
		search(a, "粉");
		idle();
		// Comparing whole lists also pins the order of the four hits.
		assertEquals(Arrays.asList("蛋糕粉", "高筋面粉", "低筋面粉", "淀粉"), names(list));

		search(a, "不存在的商品");
		idle();
		assertEquals("没有此商品", ShadowToast.getTextOfLatestToast());
		// A search with no hits clears the earlier results instead of keeping them.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, saver.getVisibility());
	}

	@Test
	public void detailSetsPriceUnitRangeAndQuantity_cartNeedsLogin() {
		// 三个规格、两个单位:第二、第三个规格都用第二个单位
		GoodsDetailActivity a = detail(bean("基围虾", list("大", "中", "小"), list("斤", "箱"), list("68", "58", "48")));
		assertEquals("基围虾", text(a, R.id.tvName1));
		// With nothing clicked, the first standard's price and the first unit are shown.
		assertEquals("68", text(a, R.id.tvprice));
		assertEquals("/斤", text(a, R.id.tvUnit));
		// Prices are compared as numbers and printed lowest first: 48 and 68 give 48.0-68.0.
		assertEquals("48.0-68.0", text(a, R.id.tvPriceScope));
		// 图片:表里同名的每一行一张,每张一个点
		assertEquals(1, ((AutoScrollViewPager) a.findViewById(R.id.viewPager_goods)).getAdapter().getCount());
		assertEquals(1, ((RadioGroup) a.findViewById(R.id.raGroupView)).getChildCount());

		a.findViewById(R.id.rabtn3).performClick();
		assertEquals("48", text(a, R.id.tvprice));
		assertEquals("/箱", text(a, R.id.tvUnit));
		// Going back from the third standard to the second keeps /箱, so the unit follows the
		// chosen standard's position on every click.
		a.findViewById(R.id.rabtn2).performClick();
		assertEquals("58", text(a, R.id.tvprice));
		assertEquals("/箱", text(a, R.id.tvUnit));

		// The count starts at 1, so two adds give 3.
		click(a, R.id.tvAdd, R.id.tvAdd);
		assertEquals("3", text(a, R.id.tvBuyNum));
		click(a, R.id.tvMinus, R.id.tvMinus, R.id.tvMinus);
		// Three minuses from 3 would reach 0, but the count stops at 1.
		assertEquals("1", text(a, R.id.tvBuyNum));

		// 没有登录:加入购物车和去购物车都先去登录
		click(a, R.id.btnAddShopCar);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// getNextStartedActivity removes the intent it returns, so this check sees the second
		// start alone.
		click(a, R.id.btnShopCar);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// 首页按钮切回首页标签并关闭
		MainActivity.radioGroup.check(R.id.rabtn_fenlei);
		click(a, R.id.imgbtn_home);
		// Having checked rabtn_fenlei first, this shows the home button really changed the
		// selection.
		assertEquals(R.id.rabtn_index, MainActivity.radioGroup.getCheckedRadioButtonId());
		assertTrue(a.isFinishing());
	}

	@Test
	public void fewerStandardsHideTheirButtons() {
		// 一个规格:第二、三个按钮隐藏,价格区间就是唯一的价格
		GoodsDetailActivity a = detail(bean("罗氏虾", list("中"), list("斤"), list("38")));
		RadioGroup group = (RadioGroup) a.findViewById(R.id.raGroupStandard);
		assertEquals(View.GONE, group.getChildAt(1).getVisibility());
		assertEquals(View.GONE, group.getChildAt(2).getVisibility());
		// With one price the range is that price as given, without .0.
		assertEquals("38", text(a, R.id.tvPriceScope));
		// 两个规格:只隐藏第三个,区间从低到高
		a = detail(bean("对虾", list("大", "小"), list("斤"), list("45", "55")));
		group = (RadioGroup) a.findViewById(R.id.raGroupStandard);
		assertEquals(View.VISIBLE, group.getChildAt(1).getVisibility());
		assertEquals(View.GONE, group.getChildAt(2).getVisibility());
		assertEquals("45.0-55.0", text(a, R.id.tvPriceScope));
		// 一个空规格算没有规格:整组隐藏,单位是拼起来的全部单位
		a = detail(bean("青虾", list(""), list("斤", "箱"), list("30")));
		assertEquals(View.GONE, a.findViewById(R.id.raGroupStandard).getVisibility());
		// With no standards every unit is shown, each after a slash.
		assertEquals("/斤/箱", text(a, R.id.tvUnit));
	}

	@Test
	public void loggedInUserAddsToCartAndGoesToCart() throws Exception {
		MyUser user = new MyUser();
		user.setUsername("detail");
		user.setPassword("123456");
		user.signUp(ctx, new SaveListener() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(int code, String msg) {
				throw new AssertionError(msg);
			}
		});
		// Lets sign-up finish so getCurrentUser returns the new user.
		idle();
		String userId = BmobUser.getCurrentUser(ctx).getObjectId();

		GoodsDetailActivity a = detail(bean("基围虾", list("大", "中", "小"), list("斤"), list("68", "58", "48")));
		a.findViewById(R.id.rabtn2).performClick();
		// rabtn2 chose 中 at 58; one add makes the quantity 2 before the item goes to the cart.
		click(a, R.id.tvAdd, R.id.btnAddShopCar);
		idle();
		assertEquals("添加购物车成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());

		JSONArray rows = rows("shoppingCar");
		// Exactly one row: the single add wrote one record.
		assertEquals(1, rows.length());
		JSONObject row = rows.getJSONObject(0);
		assertEquals("基围虾", row.getString("goodsName"));
		// The table name is the intent extra that detail() sets.
		assertEquals("xianhuoxialei", row.getString("goodsTableName"));
		assertEquals("中", row.getString("standard"));
		assertEquals("58", row.getString("unitPrice"));
		// With a single unit every standard uses it, so 中 is sold by 斤.
		assertEquals("斤", row.getString("unit"));
		assertEquals("2", row.getString("buyQuantity"));
		// The row points to the signed-up user through that user's objectId.
		assertEquals(userId, row.getJSONObject("user").getString("objectId"));

		// 去购物车:切到购物车标签并关闭
		a = detail(bean("对虾", list("大", "小"), list("斤"), list("55", "45")));
		click(a, R.id.btnShopCar);
		assertEquals(R.id.rabtn_shopcar, MainActivity.radioGroup.getCheckedRadioButtonId());
		assertTrue(a.isFinishing());
		// Nothing is started: while logged in, the cart is reached by switching the MainActivity
		// tab instead of opening LoginActivity.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/**
	 * Opens the detail screen as a list row would, with tableName always xianhuoxialei, and idles
	 * so the screen's image query has answered.
	 */
	private GoodsDetailActivity detail(MainBean bean) {
		Intent intent = new Intent(ctx, GoodsDetailActivity.class);
		intent.putExtra("mainBean", bean);
		intent.putExtra("tableName", "xianhuoxialei");
		GoodsDetailActivity a = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
		idle();
		return a;
	}

	/**
	 * Builds a bean with no image url; only these four fields are set.
	 */
	private static MainBean bean(String name, List<String> guige, List<String> danwei, List<String> danjia) {
		MainBean bean = new MainBean();
		bean.setMingchen(name);
		bean.setGuige(guige);
		bean.setDanwei(danwei);
		bean.setDanjia(danjia);
		return bean;
	}

	/**
	 * A resizable ArrayList rather than the fixed-size list that Arrays.asList returns.
	 */
	private static List<String> list(String... items) {
		return new ArrayList<String>(Arrays.asList(items));
	}

	/**
	 * Does not idle: the caller decides when the query answers are delivered.
	 */
	private static void search(SearchActivity a, String text) {
		((EditText) a.findViewById(R.id.et_search)).setText(text);
		a.findViewById(R.id.imgbtn_search).performClick();
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((MainBean) list.getAdapter().getItem(i)).getMingchen());
		}
		return names;
	}

	/**
	 * Clicks in the given order with no idle between clicks.
	 */
	private static void click(Activity a, int... ids) {
		for (int id : ids) {
			a.findViewById(id).performClick();
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads every row of a table, failing the test on a query error.
	 */
	private JSONArray rows(String table) {
		final JSONArray[] rows = new JSONArray[1];
		new BmobQuery<shoppingCar>(table).findObjects(ctx, new FindCallback() {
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
		return rows[0];
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
