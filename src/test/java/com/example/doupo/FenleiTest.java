/*
 * Tests the category index, FenleiActivity, and the category list, Fenlei_listActivity. The static
 * helpers open a list screen with the classify_sign, classifyDetail and classifyOriginal extras,
 * read the goods names through the pull-to-refresh view's inner ListView, click and then drain the
 * main looper so query answers are in, and play a finger drag that pulls the list up. The tests
 * check the extras every index button sends, paging and the end-of-list toast, the detail and
 * search intents, the close broadcast, and which strips, tabs and tables the list shows as the
 * user switches subcategory or category.
 */
package com.example.doupo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.doupo.activity.FenleiActivity;
import com.example.doupo.activity.Fenlei_listActivity;
import com.example.doupo.activity.GoodsDetailActivity;
import com.example.doupo.activity.SearchActivity;
import com.example.doupo.info.MainBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Category index and category list. */
@RunWith(RobolectricTestRunner.class)
public class FenleiTest {

	/**
	 * Runs every task queued on the main looper, which delivers the pending Bmob answers before
	 * the next assertion.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * classifyOriginal is null in these tests for 海鲜, 冻品 and 牛肉; the idle() before returning means
	 * the first page is already in.
	 */
	static Fenlei_listActivity open(String sign, String detail, String original) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Fenlei_listActivity.class);
		intent.putExtra("classify_sign", sign);
		intent.putExtra("classifyDetail", detail);
		intent.putExtra("classifyOriginal", original);
		Fenlei_listActivity list = Robolectric.buildActivity(Fenlei_listActivity.class, intent).setup().get();
		idle();
		return list;
	}

	static ListView listView(Fenlei_listActivity list) {
		// The PullToRefreshListView wraps the ListView that holds the adapter and rows.
		return ((PullToRefreshListView) list.findViewById(R.id.lv_classify)).getRefreshableView();
	}

	/** The goods names the list shows, in order. */
	static List<String> names(Fenlei_listActivity list) {
		ListAdapter adapter = listView(list).getAdapter();
		// With header views the adapter is wrapped and its positions include the headers;
		// unwrapping leaves only goods rows.
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			names.add(((MainBean) adapter.getItem(i)).getMingchen());
		return names;
	}

	/**
	 * Idles after the click so any load it starts has finished.
	 */
	static void click(Fenlei_listActivity list, int id) {
		list.findViewById(id).performClick();
		idle();
	}

	static boolean shown(Fenlei_listActivity list, int id) {
		return list.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static int checked(Fenlei_listActivity list, int group) {
		return ((RadioGroup) list.findViewById(group)).getCheckedRadioButtonId();
	}

	/** The user's pull up from the end of the list. */
	static void pullUp(Fenlei_listActivity list) {
		// The loop below scrolls by half the list's height at most 20 times, stopping once the
		// last row is visible; the cap ends it if the list cannot move.
		ListView lv = listView(list);
		// scrolled to the end first
		for (int i = 0; i < 20 && lv.getLastVisiblePosition() < lv.getCount() - 1; i++)
			lv.scrollListBy(lv.getHeight() / 2);
		View pull = list.findViewById(R.id.lv_classify);
		// Paired by index with actions: down at 300, two short moves to 280 and 270, then a jump
		// to -300 and the up there, a 600 pixel drag toward the top.
		float[] ys = { 300, 280, 270, -300, -300 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), actions[i],
					100, ys[i], 0);
			pull.dispatchTouchEvent(event);
			event.recycle();
		}
		// Lets the next page's query answer arrive.
		idle();
	}

	@Test
	public void everyCategoryButtonOpensTheListWithItsExtrasAndBackShowsOnlyForMoreGoods() {
		FenleiActivity tab = Robolectric.buildActivity(FenleiActivity.class).setup().get();
		// Opened as a tab, with no intent_flag, the back button is hidden.
		assertEquals(View.GONE, tab.findViewById(R.id.imgbtnBack).getVisibility());
		// id, classify_sign, classifyDetail, classifyOriginal
		Object[][] buttons = { { R.id.btn_sea, "海鲜", "虾", null }, { R.id.tv_sea3, "海鲜", "贝螺", null },
				{ R.id.btnDongPin, "冻品", "海鲜", null }, { R.id.tv_dongPin2, "冻品", "家禽", null },
				{ R.id.btn_beef, "牛肉", "雪龙黑牛", null }, { R.id.tv_beef4, "牛肉", "安格斯", null },
				{ R.id.btnMeal, "餐料", "酱料", "酱油醋" }, { R.id.tv_meal2, "餐料", "香料", "香辛料" },
				{ R.id.tv_meal3, "餐料", "米面油", "面粉" }, { R.id.tv_meal4, "餐料", "干杂", "干货" },
				{ R.id.tv_meal5, "餐料", "西式配料", "奶脂" } };
		// getNextStartedActivity removes each intent it returns, so every pass checks the intent
		// of its own click.
		for (Object[] b : buttons) {
			tab.findViewById((Integer) b[0]).performClick();
			Intent intent = shadowOf(tab).getNextStartedActivity();
			assertEquals(Fenlei_listActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(b[1], intent.getStringExtra("classify_sign"));
			assertEquals(b[2], intent.getStringExtra("classifyDetail"));
			// Where the expectation is null the extra must be absent, since getStringExtra returns
			// null then.
			assertEquals(b[3], intent.getStringExtra("classifyOriginal"));
		}

		Intent more = new Intent(RuntimeEnvironment.getApplication(), FenleiActivity.class);
		// Opened with intent_flag moregoods, as the home screen's more-goods link does, the back
		// button shows and finishes the screen.
		more.putExtra("intent_flag", "moregoods");
		FenleiActivity fromHome = Robolectric.buildActivity(FenleiActivity.class, more).setup().get();
		View back = fromHome.findViewById(R.id.imgbtnBack);
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		assertTrue(fromHome.isFinishing());
	}

	@Test
	public void listShowsTenRowsPullAddsTheNextRowOpensDetailAndCloseBroadcastFinishes() {
		Fenlei_listActivity list = open("海鲜", "虾", null);
		assertEquals("海鲜", ((CheckBox) list.findViewById(R.id.checkBox)).getText().toString());
		// 海鲜 shows only its own layout of the three category layouts.
		assertTrue(shown(list, R.id.layout_sea) && !shown(list, R.id.dongpinScrollView) && !shown(list, R.id.frameCanliao));
		// The first load shows 10 rows.
		assertEquals(Arrays.asList("基围虾", "对虾", "罗氏虾", "青虾", "河虾", "小龙虾", "白虾", "竹节虾", "斑节虾", "北极虾"), names(list));

		pullUp(list);
		// The table has 12 matching rows, so the pull adds the last 2 after the first 10.
		assertEquals(12, names(list).size());
		assertEquals(Arrays.asList("虾仁", "濑尿虾"), names(list).subList(10, 12));
		pullUp(list);
		// A pull with no rows left keeps 12 and toasts.
		assertEquals(12, names(list).size());
		assertEquals("已经到底了...", ShadowToast.getTextOfLatestToast());

		ListView lv = listView(list);
		// Positions count header views first, so getHeaderViewsCount() + 1 is the second goods
		// row, 对虾.
		lv.performItemClick(null, lv.getHeaderViewsCount() + 1, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("对虾", ((MainBean) detail.getSerializableExtra("mainBean")).getMingchen());
		// 海鲜 with 虾 reads the xianhuoxialei table.
		assertEquals("xianhuoxialei", detail.getStringExtra("tableName"));

		list.findViewById(R.id.imgbtn_search).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		Intent other = new Intent("CloseActivity");
		other.putExtra("closeFlag", "stay");
		// A CloseActivity broadcast with closeFlag stay leaves the screen open.
		list.sendBroadcast(other);
		idle();
		assertFalse(list.isFinishing());
		Intent close = new Intent("CloseActivity");
		close.putExtra("closeFlag", "close");
		// With closeFlag close the screen finishes.
		list.sendBroadcast(close);
		idle();
		assertTrue(list.isFinishing());
	}

	@Test
	public void subcategoryTabsStripsAndThePopupLoadTheirOwnTables() {
		Fenlei_listActivity list = open("海鲜", "虾", null);
		// Another sea tab loads its own table and replaces the rows.
		click(list, R.id.rabtnYu);
		assertEquals(Arrays.asList("大海虾", "红虾", "花虾"), names(list));

		// 冻品: the tab shows its own strip and loads the strip's first table
		list = open("冻品", "海鲜", null);
		assertTrue(shown(list, R.id.sv_dongPin_sea) && shown(list, R.id.ViewLine) && !shown(list, R.id.layout_sea));
		assertEquals(Arrays.asList("冻虾仁", "冻白虾"), names(list));
		click(list, R.id.rabtnBirds);
		assertTrue(shown(list, R.id.sv_dongPin_birds) && !shown(list, R.id.sv_dongPin_sea));
		// Switching to the birds tab also checks rabtnJi in its strip and loads that table.
		assertTrue(((RadioButton) list.findViewById(R.id.rabtnJi)).isChecked());
		assertEquals(Arrays.asList("鸡腿", "鸡翅"), names(list));
		// Back on the sea tab the same rows as on entry are loaded again.
		click(list, R.id.rabtnDongPinSea);
		assertEquals(Arrays.asList("冻虾仁", "冻白虾"), names(list));

		// the category popup switches to 牛肉 and its first table
		click(list, R.id.checkBox);
		// The popup is read through the application shadow, which keeps the last PopupWindow
		// shown.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pop.findViewById(R.id.pop_btn3).performClick();
		idle();
		assertEquals("牛肉", ((CheckBox) list.findViewById(R.id.checkBox)).getText().toString());
		assertTrue(shown(list, R.id.layout_beef) && !shown(list, R.id.dongpinScrollView));
		assertEquals(R.id.rabtnBeef1, checked(list, R.id.layout_beef));
		// A list opened straight at 牛肉 and 雪龙黑牛 gives the expected rows, so both paths read the
		// same table.
		assertEquals(names(open("牛肉", "雪龙黑牛", null)), names(list));
		// Guards against both sides being empty and still equal.
		assertFalse(names(list).isEmpty());
	}

	@Test
	public void mealTabsAndStripButtonsFilterTheirTableByFlag() {
		// For 餐料 the third extra chooses which strip button, and so which table, is loaded.
		Fenlei_listActivity list = open("餐料", "酱料", "酱油醋");
		assertTrue(shown(list, R.id.frameCanliao) && shown(list, R.id.layout_meal) && shown(list, R.id.hsJiangliao));
		assertEquals(Arrays.asList("生抽", "陈醋"), names(list));
		// Another button of the same strip loads its own rows.
		click(list, R.id.rbTiaoweijiangzi);
		assertEquals(Arrays.asList("蚝油"), names(list));

		// The fourth tab swaps the visible strip and checks rbGanhuo.
		click(list, R.id.rabtnMeal4);
		assertTrue(shown(list, R.id.hsGanzha) && !shown(list, R.id.hsJiangliao));
		assertTrue(((RadioButton) list.findViewById(R.id.rbGanhuo)).isChecked());
		List<String> ganhuo = names(list);
		assertFalse(ganhuo.isEmpty());

		// entering at 干杂 checks the same tab and strip; 西式配料 is loaded by onCreate alone
		list = open("餐料", "干杂", "干货");
		assertEquals(R.id.rabtnMeal4, checked(list, R.id.layout_meal));
		assertTrue(shown(list, R.id.hsGanzha) && !shown(list, R.id.hsJiangliao) && shown(list, R.id.layout_meal_hs));
		// The same rows as reached through the tab.
		assertEquals(ganhuo, names(list));
		// entering at a later subcategory shows its own tab's strip and keeps the tabs
		list = open("餐料", "干杂", "辅材");
		assertTrue(shown(list, R.id.hsGanzha) && !shown(list, R.id.hsJiangliao) && !shown(list, R.id.hsXiangliao)
				&& shown(list, R.id.layout_meal_hs));
		// 辅材's table holds one row.
		assertEquals(Arrays.asList("淀粉"), names(list));
		list = open("餐料", "香料", "麻辣料");
		assertTrue(shown(list, R.id.hsXiangliao) && !shown(list, R.id.hsGanzha) && shown(list, R.id.layout_meal_hs));
		assertEquals(Arrays.asList("花椒"), names(list));
		// A second button of the 香料 strip loads its own table.
		click(list, R.id.rbXicanxiangliao);
		assertEquals(Arrays.asList("迷迭香", "黑胡椒"), names(list));
		list = open("餐料", "西式配料", "奶脂");
		assertTrue(shown(list, R.id.hsXshipeiliao));
		assertEquals(Arrays.asList("淡奶油", "黄油"), names(list));

		// leaving 餐料 through the popup hides its strips
		click(list, R.id.checkBox);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_btn1)
				.performClick();
		idle();
		assertTrue(shown(list, R.id.layout_sea) && !shown(list, R.id.frameCanliao));
		// The sea list loads 10 rows, its first page again.
		assertEquals(10, names(list).size());
		// back to 餐料: 酱料 again, without the 西式配料 strip
		click(list, R.id.checkBox);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_btn4)
				.performClick();
		idle();
		assertTrue(shown(list, R.id.hsJiangliao) && !shown(list, R.id.hsXshipeiliao));
		// Coming back resets to 酱料 and its rows, not the 奶脂 rows shown before.
		assertEquals(Arrays.asList("生抽", "陈醋"), names(list));
	}
}
