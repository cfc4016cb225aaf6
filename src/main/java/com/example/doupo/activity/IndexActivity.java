/*
 * Shows the home screen: an auto-scrolling banner of four images, a two-page panel that flips
 * every three seconds, category shortcuts, and a grid of goods loaded from Bmob. On create, one of
 * 41 table names is picked at random and GoodsSearch loads nine rows from that table. Each pull on
 * the scroll view raises page and appends the next nine rows, while 换一批 resets page to 1, empties
 * mainList and picks a new table. mainList feeds the grid, so a tap opens the detail page for the
 * row at that grid position, along with the current tableName. The banner scrolls only between
 * onResume and onPause.
 */
package com.example.doupo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindCallback;
import cn.sharesdk.framework.ShareSDK;
import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.example.doupo.AnalysisJson;
import com.example.doupo.R;
import com.example.doupo.adapter.Index_ViewPager;
import com.example.doupo.adapter.NewGoodsAdapter;
import com.example.doupo.adapter.PersiennesPagerAdapter;
import com.example.doupo.custom.NoConflictGridView;
import com.example.doupo.info.MainBean;
import com.example.doupo.onekeyshare.OnekeyShare;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;

/**
 * 首页
 * 
 */
public class IndexActivity extends BaseActivity {

	protected int CURRENT = 0;
	/**
	 * Time of the last back press that showed the exit hint. It starts at 0, so the first press
	 * always only shows the hint.
	 */
	private long pressedTime = 0;
	/**
	 * One-based page of nine rows. GoodsSearch skips 9 * (page - 1) rows, so page must stay at
	 * least 1.
	 */
	private int page = 1;
	/**
	 * Drawable ids of the banner images, filled by data() before onCreate builds the banner
	 * adapter.
	 */
	ArrayList<Integer> list = new ArrayList<Integer>();
	/**
	 * Rows shown in the goods grid and passed to NewGoodsAdapter. GoodsSearch appends to this same
	 * list object, changeGoods clears it, and the click handler indexes it by grid position.
	 */
	List<MainBean> mainList = new ArrayList<MainBean>();
	/**
	 * Replaced on each successful query rather than appended to, so it only ever holds the latest
	 * page.
	 */
	List<MainBean> analysisResult = new ArrayList<MainBean>();// 查询到到数据解析后的结果
	/**
	 * Always replaced by startRandomSearch before the first query, because every value from 0 to 40
	 * maps to a table.
	 */
	String tableName = "haixialei";

	AutoScrollViewPager pager; // 图片资源
	NoConflictGridView gvNewGoods; // 新品
	RadioGroup pointGroup;
	PullToRefreshScrollView scrollView;
	NewGoodsAdapter newGoodsAdapter;
	ProgressDialog dialog;// 进度条

	private ViewPager viewPagerPersiennes;
	private PersiennesPagerAdapter persiennesPagerAdapter;// 百叶窗pager适配器
	private LayoutInflater layoutInflater;

	/**
	 * handler
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Only what == 1 is handled; the flipper thread puts the target page of the two-page
			// panel in arg1. Returning true marks the message as handled.
			if (msg.what == 1) {
				viewPagerPersiennes.setCurrentItem(msg.arg1);
			}
			return true;
		}
	});

	// 下拉刷新
	PullToRefreshBase.OnRefreshListener<ScrollView> refreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// The page is raised before querying. After the first load (page 1, rows 1 to 9), the
			// first pull asks the same table for page 2, which skips 9 and returns rows 10 to 18.
			page = page + 1;
			GoodsSearch(tableName, page);
			// The query is asynchronous, so the refresh indicator closes here before the rows
			// arrive. The new rows are appended and shown later by GoodsSearch's success callback.
			scrollView.onRefreshComplete();
			newGoodsAdapter.notifyDataSetChanged();
		}
	};

	ViewPager.OnPageChangeListener opcl = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Keeps the indicator dots in step with the banner: positions 0 to 3 each check one of
			// four radio buttons, matching the four images from data(). Any other position leaves
			// the check unchanged.
			if (position == 0) {
				pointGroup.check(R.id.radiobtn1);
			} else if (position == 1) {
				pointGroup.check(R.id.radiobtn2);
			} else if (position == 2) {
				pointGroup.check(R.id.radiobtn3);
			} else if (position == 3) {
				pointGroup.check(R.id.radiobtn4);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 开启详情页
			Intent intent = new Intent(IndexActivity.this,
					GoodsDetailActivity.class);
			// position indexes mainList, which holds every page loaded since the last 换一批, so a
			// tap on the 12th cell passes the 12th row. The name of the table the grid was loaded
			// from is passed along with it.
			intent.putExtra("mainBean", mainList.get(position));
			intent.putExtra("tableName", tableName);
			startActivity(intent);
		}
	};

	RadioGroup.OnCheckedChangeListener occl = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_index);

		// initView must run first, because it binds pager, gvNewGoods and the persiennes pager
		// used by the adapter calls below.
		initView();

		data();
		// Picks the table and issues the first page query. The rows reach mainList only later, in
		// the asynchronous callback.
		startRandomSearch();
		Index_ViewPager pagerAdapter = new Index_ViewPager(list, this);
		pager.setAdapter(pagerAdapter);
		newGoodsAdapter = new NewGoodsAdapter(this, mainList);
		gvNewGoods.setAdapter(newGoodsAdapter);
		initPersiennes();
	}

	@Override
	protected void onStart() {
		super.onStart();
		gvNewGoods.setFocusable(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The banner advances every 3000 ms while the activity is in the foreground; onPause stops
		// it again.
		pager.startAutoScroll(3000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		pager.stopAutoScroll();
	}

	public void initView() {
		layoutInflater = LayoutInflater.from(this);
		viewPagerPersiennes = (ViewPager) findViewById(R.id.myvipa);
		pager = (AutoScrollViewPager) findViewById(R.id.viewPager);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.ScrollView);// 滚动列表
		gvNewGoods = (NoConflictGridView) findViewById(R.id.gv_newGoods);// 新品gridview
		pointGroup = (RadioGroup) findViewById(R.id.radioGroup);
		pager.setOnPageChangeListener(opcl);
		scrollView.setOnRefreshListener(refreshListener);
		gvNewGoods.setOnItemClickListener(oicl);
		pager.setBorderAnimation(false);
		// The auto-scroll slide animation runs six times slower than its normal duration.
		pager.setAutoScrollDurationFactor(6);
		pager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_NONE);
	}

	/*************** 点击响应 *********************/

	public void onClick_Search(View view) {
		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);
	}

	/**
	 * Each category button opens the category list preset to a category and a subcategory. The 餐料
	 * button adds a third level, and tvMoreGoods opens the full category page with intent_flag set
	 * to moregoods.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_sea:
			Intent intent = new Intent(this, Fenlei_listActivity.class);
			intent.putExtra("classify_sign", "海鲜");
			intent.putExtra("classifyDetail", "虾");
			startActivity(intent);
			break;
		case R.id.btn_dongPin:
			Intent intent2 = new Intent(this, Fenlei_listActivity.class);
			intent2.putExtra("classify_sign", "冻品");
			intent2.putExtra("classifyDetail", "海鲜");
			startActivity(intent2);
			break;
		case R.id.btn_beef:
			Intent intent3 = new Intent(this, Fenlei_listActivity.class);
			intent3.putExtra("classify_sign", "牛肉");
			intent3.putExtra("classifyDetail", "雪龙黑牛");
			startActivity(intent3);
			break;
		case R.id.btn_meal:
			Intent intent4 = new Intent(this, Fenlei_listActivity.class);
			intent4.putExtra("classify_sign", "餐料");
			intent4.putExtra("classifyDetail", "酱料");
			intent4.putExtra("classifyOriginal", "酱油醋");
			startActivity(intent4);
			break;
		case R.id.tvMoreGoods:
			Intent intent5 = new Intent(this, FenleiActivity.class);
			intent5.putExtra("intent_flag", "moregoods");
			startActivity(intent5);
			break;
		}
	}

	/*************** 点击结束 *********************/

	/**
	 * 商品查询
	 */
	public void GoodsSearch(String tableName, int page) {

		// Queries the given table by name. Results come back as raw JSON through FindCallback and
		// are parsed by AnalysisJson.
		BmobQuery<MainBean> query = new BmobQuery<MainBean>(tableName);
		// The five canliao tables are read whole; every other table is filtered to rows whose flag
		// is "0".
		if (!tableName.equals("canliao-jiangliao")
				&& !tableName.equals("canliao-xiangliao")
				&& !tableName.equals("canliao-mimianyou")
				&& !tableName.equals("canliao-ganza")
				&& !tableName.equals("canliao-xishipeiliao")) {
			query.addWhereEqualTo("flag", "0"); // 非餐料表只查询flag为0的
		}
		// Nine rows per page: page 1 skips 0, page 2 skips 9, and page 3 skips 18 and returns rows
		// 19 to 27.
		query.setLimit(9);
		query.setSkip(9 * (page - 1));// 查询到第几条数据开始接收
		query.findObjects(this, new FindCallback() {
			@Override
			public void onSuccess(JSONArray arg0) {
				// A late reply for a table that 换一批 has since replaced is dropped.
				if (!tableName.equals(IndexActivity.this.tableName))
					return;
				analysisResult = AnalysisJson.analysisJson(arg0);
				Log.e("---------", "表名:" + tableName);
				// An empty page means the table has no rows past the skip. The toast is shown and
				// nothing is added, but a pull has already raised page.
				if (analysisResult.size() == 0) {
					Toast.makeText(IndexActivity.this, "已经到底了...",
							Toast.LENGTH_SHORT).show();
				}

				// ------------数据赋值改变刷新布局-------------
				Collections.shuffle(analysisResult);
				// Only this page is shuffled before appending, so earlier rows keep their grid
				// positions and the new rows land after them in random order.
				mainList.addAll(analysisResult);
				newGoodsAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				if (dialog != null)
					dialog.dismiss();
				String showStr = "";
				// One specific English network-error message is swapped for a Chinese one; any
				// other message is shown as received.
				if (arg1.equals("The network is not available,please check your network!")) {
					showStr = "该网络不可用，请检查您的网络！";
				} else {
					showStr = arg1;
				}
				Toast.makeText(IndexActivity.this, "查询失败：" + showStr,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onBackPressed() {
		long nowTime = System.currentTimeMillis();
		// A second press within 2000 ms of the hint finishes the activity and ends the process.
		// Otherwise the hint shows again and the window restarts. For example, presses at 10000
		// and 11500 ms exit, while presses at 10000 and 12500 ms only show the hint again.
		if ((nowTime - pressedTime) > 2000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			pressedTime = nowTime;
		} else {
			this.finish();
			System.exit(0);
		}
	}

	public void data() {
		// The loop runs once, and the four ids are added in banner display order.
		for (int i = 0; i < 1; i++) {
			list.add(R.drawable.banner);
			list.add(R.drawable.bnnnn22);
			list.add(R.drawable.banner2);
			list.add(R.drawable.banner3);
		}
	}

	/**
	 * 随机查询商品
	 */
	private void startRandomSearch() {
		Random random = new Random();
		// Each value is equally likely. The chosen name is written to the field before the query,
		// so the success callback's comparison with this.tableName accepts the reply.
		int i = random.nextInt(41);
		if (i == 0)
			tableName = "xianhuoxialei";
		else if (i == 1)
			tableName = "xianhuobeilei";
		else if (i == 2)
			tableName = "xianhuoxielei";
		else if (i == 3)
			tableName = "dongxialei";
		else if (i == 4)
			tableName = "dong-yulei";
		else if (i == 5)
			tableName = "dong-beilei";
		else if (i == 6)
			tableName = "niurou-aozhou";
		else if (i == 7)
			tableName = "niurou-Angeshi";
		else if (i == 8)
			tableName = "niurou-HeNiu";
		else if (i == 9)
			tableName = "niurou-xuelong";
		else if (i == 10)
			tableName = "dongxielei";
		else if (i == 11)
			tableName = "qitadongpin";
		else if (i == 12)
			tableName = "niurou-guochan";
		else if (i == 13)
			tableName = "dong-xiaochi";
		else if (i == 14)
			tableName = "canliao-xishipeiliao";
		else if (i == 15)
			tableName = "dong-ji";
		else if (i == 16)
			tableName = "dong-ya";
		else if (i == 17)
			tableName = "dong-e";
		else if (i == 18)
			tableName = "dong-tu";
		else if (i == 19)
			tableName = "dong-zhu";
		else if (i == 20)
			tableName = "dong-yang";
		else if (i == 21)
			tableName = "dong-anuo";
		else if (i == 22)
			tableName = "dong-jiuhua";
		else if (i == 23)
			tableName = "dong-afanda";
		else if (i == 24)
			tableName = "dong-leyaoju";
		else if (i == 25)
			tableName = "dong-fengzai";
		else if (i == 26)
			tableName = "dong-leyaoju";
		else if (i == 27)
			tableName = "dong-sichuantese";
		else if (i == 28)
			tableName = "dong-jirou";
		else if (i == 29)
			tableName = "dong-haiwei";
		else if (i == 30)
			tableName = "dong-guoshu";
		else if (i == 31)
			tableName = "dong-kaochuan";
		else if (i == 32)
			tableName = "dong-kaochang";
		else if (i == 33)
			tableName = "dong-qinrou";
		else if (i == 34)
			tableName = "dong-haichanpin";
		else if (i == 35)
			tableName = "dong-shuchai";
		else if (i == 36)
			tableName = "dong-tese";
		else if (i == 37)
			tableName = "canliao-jiangliao";
		else if (i == 38)
			tableName = "canliao-xiangliao";
		else if (i == 39)
			tableName = "canliao-mimianyou";
		else if (i == 40)
			tableName = "canliao-ganza";
		// Uses the current page, which is 1 at start and after changeGoods resets it.
		GoodsSearch(tableName, page);
	}

	/**
	 * 注册按钮
	 */
	public void registerLl(View v) {
		// Registration opens only when no Bmob user is logged in; otherwise a toast says the user
		// is already registered.
		BmobUser userClient = BmobUser.getCurrentUser(this);
		if (userClient == null) {
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
		} else {
			Toast.makeText(this, "您已注册", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 热点
	 */
	public void requestRegisterLl(View v) {
		Toast.makeText(this, "正在开发", Toast.LENGTH_SHORT).show();
		// Shows the in-development toast, then opens the share panel regardless.
		showShare(); // 测试分享
	}

	/**
	 * 换一批
	 */
	public void changeGoods(View v) {
		// Order matters: page and the list are reset before the new table is picked, so the new
		// table's first reply fills an empty grid with rows 1 to 9. A late reply from the old
		// table is dropped by the name check in GoodsSearch.
		page = 1;
		mainList.clear();
		startRandomSearch();
	}

	/**
	 * 百叶窗
	 */
	private void initPersiennes() {
		// Two inflated pages feed the panel, and the index arithmetic in the scroll listener below
		// works off this list's size of 2.
		ArrayList<View> arrayList = new ArrayList<View>();
		View perView1 = layoutInflater.inflate(R.layout.persiennes_music_pager1,
				null);
		View perView2 = layoutInflater.inflate(R.layout.persiennes_music_pager2,
				null);

		arrayList.add(perView1);
		arrayList.add(perView2);

		persiennesPagerAdapter = new PersiennesPagerAdapter(arrayList);

		viewPagerPersiennes.setAdapter(persiennesPagerAdapter);
		viewPagerPersiennes.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// position % 2 picks the marker: 0 shows im1 and hides im2, and 1 does the
				// reverse, so the markers follow pages 0 and 1.
				if (position % arrayList.size() == 0) {
					findViewById(R.id.im1).setVisibility(View.VISIBLE);
					findViewById(R.id.im2).setVisibility(View.INVISIBLE);
				} else if (position % arrayList.size() == 1) {
					findViewById(R.id.im1).setVisibility(View.INVISIBLE);
					findViewById(R.id.im2).setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// 每3秒在两页之间循环切换
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Setting i to -1 after the second page makes the loop's i++ return it to 0. The
				// thread keeps alternating pages 0 and 1 every 3000 ms until the activity is destroyed.
				for (int i = 0; i < 2 && !isDestroyed(); i++) {
					// Message.obtain takes a pooled message; what 1 tells the handler to move the
					// panel to page arg1.
					Message message = Message.obtain();
					message.what = 1;
					message.arg1 = i;
					// Page changes go through handler, which was created on the UI thread, because
					// this background thread must not touch the ViewPager directly.
					handler.sendMessage(message);
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (i == 1)
						i = -1;
				}
			}
		}).start();
	}

	/**
	 * 测试分享
	 */
	private void showShare() {
		// The share SDK is initialized on every call, before the OnekeyShare panel is configured
		// and shown.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 标题
		oks.setTitle(getString(R.string.share));
		// 标题链接
		oks.setTitleUrl("http://sharesdk.cn");
		// 分享文本
		oks.setText("我是分享文本");
		// 分享链接
		oks.setUrl("http://sharesdk.cn");
		// 评论
		oks.setComment("我是测试评论文本");
		// 网站名称
		oks.setSite(getString(R.string.app_name));
		// 网站地址
		oks.setSiteUrl("http://sharesdk.cn");
		// 启动分享GUI
		oks.show(this);
	}

}
