/*
 * Tests MainActivity's tabs and IndexActivity, the home screen. Helpers sign a user up, read the
 * next started activity or the current tab's class, find views by their shown text and send touch
 * events; storeNames queries a table the way IndexActivity does, so the expected grid contents
 * come from the store rather than a fixed list. The tests cover login-gated tabs, the goods grid
 * with paging by pull and the 换一批 button, the banner's three-second advance and its thread, the
 * shortcut buttons, sharing and the no-network message. Bmob answers arrive through the main
 * looper, so idle() follows each action that queries.
 */
package com.example.doupo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindCallback;
import cn.bmob.v3.listener.SaveListener;

import com.example.doupo.activity.FenleiActivity;
import com.example.doupo.activity.Fenlei_listActivity;
import com.example.doupo.activity.GoodsDetailActivity;
import com.example.doupo.activity.IndexActivity;
import com.example.doupo.activity.LoginActivity;
import com.example.doupo.activity.MainActivity;
import com.example.doupo.activity.MeActivity;
import com.example.doupo.activity.OrderActivity;
import com.example.doupo.activity.RegisterActivity;
import com.example.doupo.activity.SearchActivity;
import com.example.doupo.activity.ShoppingCarActivity;
import com.example.doupo.info.MainBean;
import com.example.doupo.info.MyUser;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/** Tabs, home and share. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Signs up and idles so the new user is current; tests call it mid-way to switch from
	 * logged-out to logged-in behaviour.
	 */
	static void signUp() {
		MyUser user = new MyUser();
		user.setUsername("chef");
		user.setPassword("123456");
		user.signUp(RuntimeEnvironment.getApplication(), new SaveListener() {
			public void onSuccess() {
			}

			public void onFailure(int code, String msg) {
				throw new AssertionError(msg);
			}
		});
		idle();
	}

	/**
	 * Removes and names the next started activity, or returns null if nothing was started.
	 */
	static String startedClass(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	static String tabClass(TabHost tabs) {
		// The class in the intent of the tab that is showing.
		return shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName();
	}

	/** The view of the home layout that shows this text (or, for a page of the blinds, holds it). */
	static View byText(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// The first match in the decor view; throws IndexOutOfBoundsException if no view shows the
		// text.
		return found.get(0);
	}

	static void touch(View view, int action, float y) {
		// A single-pointer event at x 100 with no meta state, both times set to now.
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** The store's names of a table's rows (flag "0" but in 餐料 tables), rows from to to-1, as IndexActivity queries them. */
	static Set<String> storeNames(String table, int from, int to) {
		final JSONArray[] rows = new JSONArray[1];
		BmobQuery<MainBean> query = new BmobQuery<MainBean>(table);
		if (!table.startsWith("canliao"))
			query.addWhereEqualTo("flag", "0");
		query.findObjects(RuntimeEnvironment.getApplication(), new FindCallback() {
			public void onSuccess(JSONArray array) {
				rows[0] = array;
			}

			public void onFailure(int code, String msg) {
				throw new AssertionError(msg);
			}
		});
		idle();
		// A set, so order and repeated names don't count in comparisons.
		Set<String> names = new HashSet<String>();
		// Example: on a table of 12 matching rows, storeNames(t, 0, 9) reads rows 0 to 8 and
		// storeNames(t, 0, 18) stops at row 11 through Math.min.
		for (int i = from; i < Math.min(to, rows[0].length()); i++)
			names.add(rows[0].optJSONObject(i).optString("mingcheng"));
		return names;
	}

	static Set<String> gridNames(GridView grid) {
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			names.add(((MainBean) grid.getAdapter().getItem(i)).getMingchen());
		return names;
	}

	@Test
	public void tabsShowTheirScreensAndCartOrdersMeNeedAUser() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost tabs = main.getTabHost();
		RadioGroup group = MainActivity.radioGroup;
		assertEquals(R.id.tab_radioGroup, group.getId());
		// The home tab is checked at start and shows IndexActivity.
		assertEquals(R.id.rabtn_index, group.getCheckedRadioButtonId());
		assertEquals(IndexActivity.class.getName(),
				tabClass(tabs));

		main.findViewById(R.id.rabtn_fenlei).performClick();
		assertEquals(FenleiActivity.class.getName(),
				tabClass(tabs));

		int[] userTabs = { R.id.rabtn_shopcar, R.id.rabtn_order, R.id.rabtn_me };
		// Logged out, each user tab starts LoginActivity and leaves the home tab checked and
		// showing.
		for (int tab : userTabs) {
			main.findViewById(tab).performClick();
			assertEquals(LoginActivity.class.getName(), startedClass(main));
			assertEquals(R.id.rabtn_index, group.getCheckedRadioButtonId());
			assertFalse(((CompoundButton) main.findViewById(tab)).isChecked());
			assertEquals(0, tabs.getCurrentTab());
		}

		// With a user signed up, the same tabs open their screens and start nothing.
		signUp();
		Class<?>[] screens = { ShoppingCarActivity.class, OrderActivity.class, MeActivity.class };
		for (int i = 0; i < userTabs.length; i++) {
			main.findViewById(userTabs[i]).performClick();
			assertNull(startedClass(main));
			assertEquals(userTabs[i], group.getCheckedRadioButtonId());
			assertEquals(screens[i].getName(),
					tabClass(tabs));
		}
		// 其他界面用 radioGroup 切回首页
		MainActivity.radioGroup.check(R.id.rabtn_index);
		// Tab 0 is the home screen.
		assertEquals(0, tabs.getCurrentTab());
	}

	/** The user's pull on the home scroll view: down, past the header, up. */
	static void pull(View scrollView) {
		// Two short moves of 20 and 10 pixels, then a jump to 900, drag the view 800 pixels
		// downward from where the finger went down.
		touch(scrollView, MotionEvent.ACTION_DOWN, 100);
		touch(scrollView, MotionEvent.ACTION_MOVE, 120);
		touch(scrollView, MotionEvent.ACTION_MOVE, 130);
		touch(scrollView, MotionEvent.ACTION_MOVE, 900);
		touch(scrollView, MotionEvent.ACTION_UP, 900);
		// Lets the page the pull asks for arrive.
		idle();
	}

	@Test
	public void gridShowsNineGoodsPullAddsTheNextPageChangeBatchStartsOver() {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		// Delivers the first batch's query answer.
		idle();
		GridView grid = (GridView) index.findViewById(R.id.gv_newGoods);
		// the grid shows a random table; 换一批 picks again until it is one with more than one page
		String table;
		while (true) {
			// Each batch holds between 1 and 9 goods.
			assertTrue(grid.getAdapter().getCount() > 0 && grid.getAdapter().getCount() <= 9);
			grid.performItemClick(null, 0, 0);
			Intent detail = shadowOf(index).getNextStartedActivity();
			assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
			// The first item's bean travels to the detail screen, and its tableName extra is how
			// the test learns which table the grid shows.
			assertEquals(grid.getAdapter().getItem(0), detail.getSerializableExtra("mainBean"));
			table = detail.getStringExtra("tableName");
			// More than 9 distinct names within the first 1000 rows means the table has a second
			// page.
			if (storeNames(table, 0, 1000).size() > 9)
				break;
			// A one-page table is replaced by a newly picked one.
			byText(index, "换一批").performClick();
			idle();
		}
		assertEquals(9, grid.getAdapter().getCount());
		// The first page is rows 0 to 8 of the table as the query returns them.
		assertEquals(storeNames(table, 0, 9), gridNames(grid));

		View scrollView = index.findViewById(R.id.ScrollView);
		pull(scrollView);
		// One pull adds the second page, rows 0 to 17.
		assertEquals(storeNames(table, 0, 18), gridNames(grid));
		// The refresh indicator is reset once the page is in.
		assertFalse(((PullToRefreshScrollView) scrollView).isRefreshing());

		// a pull past the last page leaves the grid as it is and says so
		int all = storeNames(table, 0, 1000).size();
		// Pulls until every row is shown, then once more past the end.
		while (grid.getAdapter().getCount() < all)
			pull(scrollView);
		pull(scrollView);
		assertEquals(all, grid.getAdapter().getCount());
		assertEquals("已经到底了...", ShadowToast.getTextOfLatestToast());

		byText(index, "换一批").performClick();
		idle();
		// A new batch starts over at a first page.
		assertTrue(grid.getAdapter().getCount() <= 9);

		// 换一批 again before the earlier batches answer: only the newest table's rows are shown
		for (int i = 0; i < 3; i++)
			byText(index, "换一批").performClick();
		idle();
		grid.performItemClick(null, 0, 0);
		table = shadowOf(index).getNextStartedActivity().getStringExtra("tableName");
		// Every shown name belongs to the table of the newest batch.
		assertTrue(storeNames(table, 0, 1000).containsAll(gridNames(grid)));
	}

	@Test
	public void bannerAdvancesEveryThreeSecondsWithItsDotsUntilPaused() throws Exception {
		// Threads alive before the screen exists, so the screen's own thread can be told apart
		// later.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
		IndexActivity index = controller.get();
		ViewPager banner = (ViewPager) index.findViewById(R.id.viewPager);
		RadioGroup dots = (RadioGroup) index.findViewById(R.id.radioGroup);
		// The first dot is checked before any tick.
		assertEquals(R.id.radiobtn1, dots.getCheckedRadioButtonId());
		int[] expected = { R.id.radiobtn2, R.id.radiobtn3, R.id.radiobtn4, R.id.radiobtn1 };
		for (int i = 0; i < 4; i++) {
			// Each 3000 ms moves one page: pages 1, 2, 3, then back to 0 after the fourth, with
			// the matching dot.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
			assertEquals((i + 1) % 4, banner.getCurrentItem());
			assertEquals(expected[i], dots.getCheckedRadioButtonId());
		}
		// After pause, three more periods pass and the page stays at 0.
		controller.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9000));
		assertEquals(0, banner.getCurrentItem());

		// the blinds' thread of this screen ends once the screen is destroyed
		Thread blinds = null;
		// The new thread whose stack mentions IndexActivity is taken as the blinds thread.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (!before.contains(thread) && Arrays.toString(thread.getStackTrace()).contains("IndexActivity"))
				blinds = thread;
		controller.stop().destroy();
		// Waits up to 4000 ms for it to end after destroy.
		blinds.join(4000);
		assertFalse(blinds.isAlive());
	}

	@Test
	public void shortcutsOpenTheirScreensAndBackAsksTwice() {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		idle();
		// The meal shortcut sends the same extras as FenleiActivity's btnMeal.
		index.findViewById(R.id.btn_meal).performClick();
		Intent list = shadowOf(index).getNextStartedActivity();
		assertEquals(Fenlei_listActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("餐料", list.getStringExtra("classify_sign"));
		assertEquals("酱料", list.getStringExtra("classifyDetail"));
		assertEquals("酱油醋", list.getStringExtra("classifyOriginal"));

		index.findViewById(R.id.tvMoreGoods).performClick();
		Intent more = shadowOf(index).getNextStartedActivity();
		assertEquals(FenleiActivity.class.getName(), more.getComponent().getClassName());
		assertEquals("moregoods", more.getStringExtra("intent_flag"));

		byText(index, "搜索商品").performClick();
		assertEquals(SearchActivity.class.getName(), startedClass(index));

		// The text sits in a child view; its parent is the row that takes clicks.
		View register = (View) byText(index, "新用户注册，送优惠券").getParent();
		register.performClick();
		assertEquals(RegisterActivity.class.getName(), startedClass(index));
		signUp();
		register.performClick();
		// Once a user exists, the row starts nothing and toasts instead.
		assertNull(startedClass(index));
		assertEquals("您已注册", ShadowToast.getTextOfLatestToast());

		// The first back press only warns; the screen keeps running.
		index.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(index.isFinishing());
	}

	@Test
	public void shareOpensTheSystemShareSheet() {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		idle();
		((View) byText(index, "热点：分享给朋友").getParent()).performClick();
		// The share row's click starts a chooser that wraps an ACTION_SEND intent.
		Intent chooser = shadowOf(index).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(index.getString(R.string.share), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("我是分享文本 http://sharesdk.cn", send.getStringExtra(Intent.EXTRA_TEXT));
		// The same click also shows this toast.
		assertEquals("正在开发", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noNetworkToastsTheTranslatedMessage() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network for the query the screen makes on start.
		shadowOf(cm).setActiveNetworkInfo(null);
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		idle();
		assertEquals("查询失败：该网络不可用，请检查您的网络！", ShadowToast.getTextOfLatestToast());
		// The failed query leaves the grid empty.
		assertEquals(0, ((GridView) index.findViewById(R.id.gv_newGoods)).getAdapter().getCount());
	}
}
