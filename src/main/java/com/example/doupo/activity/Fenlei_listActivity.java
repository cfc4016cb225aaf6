/*
 * Shows a paged product list for one top category and its subcategories, loaded from Bmob tables
 * and filtered on a "flag" column. The caller's intent supplies the top category (shown as the
 * text of checkBox), a subcategory and a flag. onCreate shows the matching 餐料 strip, and
 * ClassifyDetail posts handler message 1 to 4; the handler then checks the right tab, shows one
 * tab group, loads page 1 and raises that category's active flag. After that, radioOccl, the strip
 * click listener and the category popup each reset mainList and page before a new query, while
 * pull-to-refresh raises page and appends the next ten rows. runTimeFlag and the four active flags
 * decide which radio changes may start a query, so check() calls made while a category is being
 * set up do not load it twice.
 */
package com.example.doupo.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindCallback;

import com.example.doupo.AnalysisJson;
import com.example.doupo.R;
import com.example.doupo.adapter.ClassifyListAdapter;
import com.example.doupo.info.MainBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Lint raises HandlerLeak for the anonymous Handler subclass in the handler field, because it
 * keeps a reference to this activity; the annotation only silences that warning.
 */
@SuppressLint("HandlerLeak")
public class Fenlei_listActivity extends BaseActivity {

	/**
	 * Top-level tab groups, one per category. Each handler case makes one of layoutSea,
	 * layoutBeef, layoutMeal or dongpinScrollView visible and hides the others.
	 */
	RadioGroup layoutSea, layoutDongPin, layoutBeef, layoutMeal;
	/**
	 * Second-level groups of the 冻品 category, one per 冻品 tab. All five report to radioOccl, which
	 * tells their buttons apart by id alone.
	 */
	RadioGroup layout_dongPin_sea, layout_dongPin_birds,
			layout_dongPin_littleFood, layout_dongPin_westFood,
			layout_dongPin_other;
	/**
	 * At most one sv_dongPin strip is visible at a time. Handler case 2 and the 冻品 tabs in
	 * radioOccl show one strip and set the other four to GONE.
	 */
	HorizontalScrollView sv_dongPin_sea, sv_dongPin_birds,
			sv_dongPin_littleFood, sv_dongPin_westFood, sv_dongPin_other;
	/**
	 * hsJiangliao through hsXshipeiliao are the five 餐料 strips that hold the rb buttons. onCreate,
	 * handler case 4 and the 餐料 tabs switch them between VISIBLE and INVISIBLE, and one branch of
	 * case 4 uses GONE.
	 */
	HorizontalScrollView dongpinScrollView, layout_meal_hs, hsJiangliao,
			hsXiangliao, hsMimianyou, hsGanzha, hsXshipeiliao;

	FrameLayout frameCanliao;
	/**
	 * The first buttons of the five 冻品 strips. Checking one of them from code hands the change to
	 * radioOccl, whose case for that id loads the strip's default table.
	 */
	RadioButton rabtnXia2, rabtnJi, rabtnANuo, rabtnJiRou, rabtnQinRou;
	/**
	 * When radioOccl switches 冻品 strips, it checks these buttons on the strips it hides, just
	 * before it checks the first button of the strip it shows.
	 */
	RadioButton rabtnEmptySea, rabtnEmptyBirds, rabtnEmptyLittleFood,
			rabtnEmptyWestFood, rabtnEmptyOther;
	/**
	 * Each of these 21 buttons maps to one fixed table and flag in the click listener built in
	 * initView.
	 */
	RadioButton rbJiangyouchu, rbTiaoweijiangzhi, rbHuoguotangliao,
			rbWeijingyan, rbDoubanjiang, rbXiangxinliao, rbMalaliao,
			rbXicanxiangliao, rbMianfen, rbMimian, rbYou, rbGanhuo, rbPaocai,
			rbzalei, rbDabaocanju, rbFucai, rbNaizi, rbGuogao, rbYinping,
			rbXmianfen, rbQita;

	/**
	 * Buttons of the category popup. occl assigns them again each time it builds a new popup.
	 */
	Button pop_btn1, pop_btn2, pop_btn3, pop_btn4;

	/**
	 * Divider line. Only handler case 2 makes it visible, and the other three cases hide it.
	 */
	View viewLine;

	/**
	 * A new popup is built every time checkBox becomes checked. Its dismiss listener unchecks
	 * checkBox, so the next tap opens a fresh popup.
	 */
	PopupWindow popWin;
	PullToRefreshListView lv_classify;

	/**
	 * The text of checkBox names the current top category, and ClassifyDetail branches on it.
	 * Checking the box opens the category popup.
	 */
	CheckBox checkBox;

	String classifySign, classifyDetail;// classifyDetail是二级分类的标识，如海鲜-虾
	String classifyOriginal;// 盛放餐品的已经分类好的名称，如餐品-》，调味酱汁、火锅汤料等，用于字段“flag”的传递，必须要和bmob的“flag”字段值一样
	/**
	 * One-based. Queries skip (page-1)*10 rows with a limit of 10, so page 1 returns rows 1 to 10
	 * and page 3 skips 20 and returns rows 21 to 30.
	 */
	private int page = 1;// “上拉加载”使用
	String canliaoClassifyFlag = "0";// 餐品初始类型，字段“flag”的值
	/**
	 * Read only by the failure callbacks, which dismiss it when it is not null.
	 */
	ProgressDialog dialog;
	/**
	 * Table the list currently shows. onRefresh pages it, and a tapped row passes it to
	 * GoodsDetailActivity. It stays null until a category, strip or tab assigns it.
	 */
	String tableName;

	/**
	 * Registered through registReceiver in onCreate and unregistered in onDestroy.
	 */
	CloseActivityBroadCastReceiver closeActivityreceiver;

	List<MainBean> mainList;// 放置分类查询结果，“上拉加载”改动一次便增添10个值
	List<MainBean> analysisResult;// 存放查询结果
	/**
	 * Built once in initView over mainList. Every query callback calls notifyDataSetChanged after
	 * appending, so the list view shows the new rows.
	 */
	ClassifyListAdapter adapter;

	/**
	 * True from initView until the first handler message has run. While it is true, radioOccl
	 * ignores every change, and ClassifyDetail keeps the subcategory from the intent instead of
	 * picking a default one.
	 */
	boolean runTimeFlag = true;

	/**
	 * One flag per top category: 海鲜, 冻品, 牛肉, 餐料. radioOccl acts only on buttons of the
	 * group whose flag is true.
	 */
	boolean seaActiveFlag = true;
	/**
	 * All four flags start true, but runTimeFlag blocks radioOccl until a handler case has set
	 * exactly one of them true.
	 */
	boolean dongPinActiveFlag = true;
	boolean beefActiveFlag = true;
	boolean mealActiveFlag = true;

	/**
	 * The order of steps matters. initView must run first, so the views, mainList and the adapter
	 * exist before the intent branches touch the strips and before any query callback appends
	 * rows. ClassifyDetail runs last and only posts a handler message, so the first load of the
	 * top category happens after onCreate returns. The 西式配料 branch is the exception and starts its
	 * query at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_fenlei_list);
		initView();
		// Each created instance holds exactly one registration, which is paired with the
		// unregisterReceiver call in onDestroy.
		registReceiver();

		// The handler later matches classifyDetail and classifyOriginal. classifyOriginal is also
		// the flag onRefresh uses when it pages a canliao table.
		classifySign=getIntent().getStringExtra("classify_sign");
		classifyDetail = getIntent().getStringExtra("classifyDetail");
		classifyOriginal = getIntent().getStringExtra("classifyOriginal");

		Log.e("----------", "传递的:" + classifySign+"//"+classifyDetail);
		// This text decides which handler case ClassifyDetail posts. The same extra is read a
		// second time here rather than taken from classifySign.
		checkBox.setText(getIntent().getStringExtra("classify_sign")
				.toString());

		// Only 餐料 subcategory names match here. Each branch shows its own strip; handler case 4 loads
		// the strip's first flag, except for 西式配料, which only this block loads. Other categories
		// skip this block and load through ClassifyDetail.
		if (classifyDetail.equals("酱料")) {
			hsJiangliao.setVisibility(View.VISIBLE);
			hsXiangliao.setVisibility(View.INVISIBLE);
			hsMimianyou.setVisibility(View.INVISIBLE);
			hsGanzha.setVisibility(View.INVISIBLE);
			hsXshipeiliao.setVisibility(View.INVISIBLE);
			// tableName is set so that a pull before any tap routes onRefresh to mealSearch. The
			// flag onRefresh sends is classifyOriginal, not canliaoClassifyFlag.
			canliaoClassifyFlag = "酱油醋";
			tableName="canliao-jiangliao";
		} else if (classifyDetail.equals("香料")) {
			Log.e("--------", "香料在处理层次");
			hsJiangliao.setVisibility(View.INVISIBLE);
			hsXiangliao.setVisibility(View.VISIBLE);
			hsMimianyou.setVisibility(View.INVISIBLE);
			hsGanzha.setVisibility(View.INVISIBLE);
			hsXshipeiliao.setVisibility(View.INVISIBLE);
			canliaoClassifyFlag = "香辛料";
			tableName="canliao-xiangliao";
		} else if (classifyDetail.equals("米面油")) {
			Log.e("----------", "面粉被促发");
			hsJiangliao.setVisibility(View.INVISIBLE);
			hsXiangliao.setVisibility(View.INVISIBLE);
			hsMimianyou.setVisibility(View.VISIBLE);
			hsGanzha.setVisibility(View.INVISIBLE);
			hsXshipeiliao.setVisibility(View.INVISIBLE);
			canliaoClassifyFlag = "面粉";
			tableName="canliao-mimianyou";
		} else if (classifyDetail.equals("干杂")) {
			Log.e("---------", "干杂被触发");
			hsJiangliao.setVisibility(View.INVISIBLE);
			hsXiangliao.setVisibility(View.INVISIBLE);
			hsMimianyou.setVisibility(View.INVISIBLE);
			hsGanzha.setVisibility(View.VISIBLE);
			hsXshipeiliao.setVisibility(View.INVISIBLE);
			canliaoClassifyFlag = "干货";
			tableName="canliao-ganza";
		} else if (classifyDetail.equals("西式配料")) {
			Log.e("---------", "西式配料被点");
			hsJiangliao.setVisibility(View.INVISIBLE);
			hsXiangliao.setVisibility(View.INVISIBLE);
			hsMimianyou.setVisibility(View.INVISIBLE);
			hsGanzha.setVisibility(View.INVISIBLE);
			hsXshipeiliao.setVisibility(View.VISIBLE);
			canliaoClassifyFlag = "奶脂";
			// Loads page 1 with flag 奶脂 at once. The query takes its table as an argument, so
			// assigning tableName on the next line has no effect on this load.
			mealSearch("canliao-xishipeiliao", canliaoClassifyFlag, page);
			tableName="canliao-xishipeiliao";
		}

		// Posts the handler message for the category on checkBox. Because runTimeFlag is still
		// true, ClassifyDetail keeps the classifyDetail read from the intent.
		ClassifyDetail();

	}

	/**
	 * Undoes the registration made in onCreate. After this, a CloseActivity broadcast no longer
	 * reaches this instance.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeActivityreceiver);
	}

	/**
	 * Sets runTimeFlag to true and creates mainList before the adapter is built on it, then looks
	 * up every view and attaches every listener. onCreate calls it before anything reads these
	 * fields.
	 */
	public void initView() {

		runTimeFlag = true;
		mainList = new ArrayList<MainBean>();
		analysisResult = new ArrayList<MainBean>();
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		lv_classify = (PullToRefreshListView) findViewById(R.id.lv_classify);
		layoutSea = (RadioGroup) findViewById(R.id.layout_sea);
		layoutDongPin = (RadioGroup) findViewById(R.id.layout_dongPin);
		layoutBeef = (RadioGroup) findViewById(R.id.layout_beef);
		layoutMeal = (RadioGroup) findViewById(R.id.layout_meal);
		layout_meal_hs = (HorizontalScrollView) findViewById(R.id.layout_meal_hs);
		frameCanliao = (FrameLayout) findViewById(R.id.frameCanliao);
		hsJiangliao = (HorizontalScrollView) findViewById(R.id.hsJiangliao);
		hsXiangliao = (HorizontalScrollView) findViewById(R.id.hsXiangliao);
		hsMimianyou = (HorizontalScrollView) findViewById(R.id.hsMimianyou);
		hsGanzha = (HorizontalScrollView) findViewById(R.id.hsGanzha);
		hsXshipeiliao = (HorizontalScrollView) findViewById(R.id.hsXshipeiliao);
		rbJiangyouchu = (RadioButton) findViewById(R.id.rbJiangyouchu);
		rbTiaoweijiangzhi = (RadioButton) findViewById(R.id.rbTiaoweijiangzi);
		rbHuoguotangliao = (RadioButton) findViewById(R.id.rbHuoguotangliao);
		rbWeijingyan = (RadioButton) findViewById(R.id.rbWeijingyan);
		rbDoubanjiang = (RadioButton) findViewById(R.id.rbDoubanjiang);
		rbXiangxinliao = (RadioButton) findViewById(R.id.rbXiangxinliao);
		rbMalaliao = (RadioButton) findViewById(R.id.rbMalaliao);
		rbXicanxiangliao = (RadioButton) findViewById(R.id.rbXicanxiangliao);
		rbMianfen = (RadioButton) findViewById(R.id.rbMianfen);
		rbMimian = (RadioButton) findViewById(R.id.rbMimain);
		rbYou = (RadioButton) findViewById(R.id.rbYou);
		rbGanhuo = (RadioButton) findViewById(R.id.rbGanhuo);
		rbPaocai = (RadioButton) findViewById(R.id.rbPaocai);
		rbzalei = (RadioButton) findViewById(R.id.rbZhalei);
		rbDabaocanju = (RadioButton) findViewById(R.id.rbDabaocanju);
		rbFucai = (RadioButton) findViewById(R.id.rbFucai);
		rbNaizi = (RadioButton) findViewById(R.id.rbNaizi);
		rbGuogao = (RadioButton) findViewById(R.id.rbGuogao);
		rbYinping = (RadioButton) findViewById(R.id.rbYinping);
		rbXmianfen = (RadioButton) findViewById(R.id.rbXmianfen);
		rbQita = (RadioButton) findViewById(R.id.rbQita);

		// One listener is shared by all 21 rb buttons. Each branch empties mainList and sets page
		// to 1, so the new flag's rows replace the old list. It stores the flag in
		// classifyOriginal because onRefresh pages with that field. tableName is not changed here,
		// so onRefresh uses whatever value was set last.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.rbJiangyouchu) {
					Log.e("--------", "收索酱油醋");
					mainList.clear();
					page = 1;
					classifyOriginal = "酱油醋";
					// For example, a tap on rbJiangyouchu asks canliao-jiangliao for rows with
					// flag 酱油醋, skip 0 and limit 10, and the callback appends them to the empty
					// list.
					ClassifySearch("canliao-jiangliao", "酱油醋", page);
				} else if (v.getId() == R.id.rbTiaoweijiangzi) {
					mainList.clear();
					page = 1;
					classifyOriginal = "调味酱汁";
					ClassifySearch("canliao-jiangliao", "调味酱汁", page);
				} else if (v.getId() == R.id.rbHuoguotangliao) {
					mainList.clear();
					page = 1;
					classifyOriginal = "火锅汤料";
					ClassifySearch("canliao-jiangliao", "火锅汤料", page);
				} else if (v.getId() == R.id.rbWeijingyan) {
					mainList.clear();
					page = 1;
					classifyOriginal = "味精盐";
					ClassifySearch("canliao-jiangliao", "味精盐", page);
				} else if (v.getId() == R.id.rbDoubanjiang) {
					mainList.clear();
					page = 1;
					classifyOriginal = "豆瓣酱";
					ClassifySearch("canliao-jiangliao", "豆瓣酱", page);
				} else if (v.getId() == R.id.rbXiangxinliao) {
					mainList.clear();
					page = 1;
					classifyOriginal = "香辛料";
					// The 香料 strip starts here. Its three buttons all query canliao-xiangliao and
					// differ only in flag.
					ClassifySearch("canliao-xiangliao", "香辛料", page);
				} else if (v.getId() == R.id.rbMalaliao) {
					mainList.clear();
					page = 1;
					classifyOriginal = "麻辣料";
					ClassifySearch("canliao-xiangliao", "麻辣料", page);
				} else if (v.getId() == R.id.rbXicanxiangliao) {
					mainList.clear();
					page = 1;
					classifyOriginal = "西餐香料";
					ClassifySearch("canliao-xiangliao", "西餐香料", page);
				} else if (v.getId() == R.id.rbMianfen) {
					mainList.clear();
					page = 1;
					classifyOriginal = "面粉";
					ClassifySearch("canliao-mimianyou", "面粉", page);
				} else if (v.getId() == R.id.rbMimain) {
					mainList.clear();
					page = 1;
					classifyOriginal = "米面";
					ClassifySearch("canliao-mimianyou", "米面", page);
				} else if (v.getId() == R.id.rbYou) {
					mainList.clear();
					page = 1;
					classifyOriginal = "油";
					ClassifySearch("canliao-mimianyou", "油", page);
				} else if (v.getId() == R.id.rbGanhuo) {
					mainList.clear();
					page = 1;
					classifyOriginal = "干货";
					// The 干杂 strip has five buttons, all on canliao-ganza. The branch order here
					// differs from the order in which the buttons are registered below, which has
					// no effect because the branches match by id.
					ClassifySearch("canliao-ganza", "干货", page);
				} else if (v.getId() == R.id.rbFucai) {
					mainList.clear();
					page = 1;
					classifyOriginal = "辅材";
					ClassifySearch("canliao-ganza", "辅材", page);
				} else if (v.getId() == R.id.rbPaocai) {
					mainList.clear();
					page = 1;
					classifyOriginal = "泡菜";
					ClassifySearch("canliao-ganza", "泡菜", page);
				} else if (v.getId() == R.id.rbZhalei) {
					mainList.clear();
					page = 1;
					classifyOriginal = "杂类";
					ClassifySearch("canliao-ganza", "杂类", page);
				} else if (v.getId() == R.id.rbDabaocanju) {
					mainList.clear();
					page = 1;
					classifyOriginal = "打包餐具";
					ClassifySearch("canliao-ganza", "打包餐具", page);
				} else if (v.getId() == R.id.rbNaizi) {
					mainList.clear();
					page = 1;
					classifyOriginal = "奶脂";
					ClassifySearch("canliao-xishipeiliao", "奶脂", page);
				} else if (v.getId() == R.id.rbGuogao) {
					mainList.clear();
					page = 1;
					classifyOriginal = "果膏";
					ClassifySearch("canliao-xishipeiliao", "果膏", page);
				} else if (v.getId() == R.id.rbYinping) {
					mainList.clear();
					page = 1;
					classifyOriginal = "饮品";
					ClassifySearch("canliao-xishipeiliao", "饮品", page);
				} else if (v.getId() == R.id.rbXmianfen) {
					mainList.clear();
					page = 1;
					classifyOriginal = "面粉";
					ClassifySearch("canliao-xishipeiliao", "面粉", page);
				} else if (v.getId() == R.id.rbQita) {
					mainList.clear();
					page = 1;
					classifyOriginal = "其它";
					ClassifySearch("canliao-xishipeiliao", "其它", page);
				}

			}
		};

		// These are click listeners, not checked-change listeners. When radioOccl calls setChecked
		// on one of these buttons (rbJiangyouchu, rbXiangxinliao and so on), it only moves the
		// highlight and starts no search.
		rbJiangyouchu.setOnClickListener(onClickListener);
		rbTiaoweijiangzhi.setOnClickListener(onClickListener);
		rbHuoguotangliao.setOnClickListener(onClickListener);
		rbWeijingyan.setOnClickListener(onClickListener);
		rbDoubanjiang.setOnClickListener(onClickListener);
		rbXiangxinliao.setOnClickListener(onClickListener);
		rbMalaliao.setOnClickListener(onClickListener);
		rbXicanxiangliao.setOnClickListener(onClickListener);
		rbMianfen.setOnClickListener(onClickListener);
		rbMimian.setOnClickListener(onClickListener);
		rbYou.setOnClickListener(onClickListener);
		rbGanhuo.setOnClickListener(onClickListener);
		rbPaocai.setOnClickListener(onClickListener);
		rbzalei.setOnClickListener(onClickListener);
		rbDabaocanju.setOnClickListener(onClickListener);
		rbFucai.setOnClickListener(onClickListener);
		rbNaizi.setOnClickListener(onClickListener);
		rbGuogao.setOnClickListener(onClickListener);
		rbYinping.setOnClickListener(onClickListener);
		rbXmianfen.setOnClickListener(onClickListener);
		rbQita.setOnClickListener(onClickListener);

		layout_dongPin_sea = (RadioGroup) findViewById(R.id.layout_dongPin_sea);
		layout_dongPin_birds = (RadioGroup) findViewById(R.id.layout_dongPin_birds);
		layout_dongPin_littleFood=(RadioGroup) findViewById(R.id.layout_dongPin_littleFood);
		layout_dongPin_westFood = (RadioGroup) findViewById(R.id.layout_dongPin_westFood);
		layout_dongPin_other = (RadioGroup) findViewById(R.id.layout_dongPin_other);
		dongpinScrollView = (HorizontalScrollView) findViewById(R.id.dongpinScrollView);
		sv_dongPin_sea = (HorizontalScrollView) findViewById(R.id.sv_dongPin_sea);
		sv_dongPin_birds = (HorizontalScrollView) findViewById(R.id.sv_dongPin_birds);
		sv_dongPin_littleFood=(HorizontalScrollView) findViewById(R.id.sv_dongPin_littleFood);
		sv_dongPin_westFood = (HorizontalScrollView) findViewById(R.id.sv_dongPin_westFood);
		sv_dongPin_other = (HorizontalScrollView) findViewById(R.id.sv_dongPin_other);

		rabtnXia2 = (RadioButton) findViewById(R.id.rabtnXia2);
		rabtnJi = (RadioButton) findViewById(R.id.rabtnJi);
		rabtnANuo = (RadioButton) findViewById(R.id.rabtnANuo);
		rabtnJiRou = (RadioButton) findViewById(R.id.rabtnJiRou);
		rabtnQinRou = (RadioButton) findViewById(R.id.rabtnQinRou);
		rabtnEmptySea = (RadioButton) findViewById(R.id.rabtnEmptySea);
		rabtnEmptyBirds = (RadioButton) findViewById(R.id.rabtnEmptyBirds);
		rabtnEmptyLittleFood = (RadioButton) findViewById(R.id.rabtnEmptyLittleFood);
		rabtnEmptyWestFood = (RadioButton) findViewById(R.id.rabtnEmptyWestFood);
		rabtnEmptyOther = (RadioButton) findViewById(R.id.rabtnEmptyOther);

		viewLine = findViewById(R.id.ViewLine);

		// The adapter and the list view receive mainList once, here. Later loads change the list's
		// contents and notify the adapter instead of setting a new adapter.
		adapter = new ClassifyListAdapter(this, mainList);
		lv_classify.setAdapter(adapter);

		// The four top groups and the five 冻品 strip groups share radioOccl, which switches on the
		// checked id alone. Every button id across these nine groups therefore has to be distinct.
		layoutSea.setOnCheckedChangeListener(radioOccl);
		layoutDongPin.setOnCheckedChangeListener(radioOccl);
		layoutBeef.setOnCheckedChangeListener(radioOccl);
		layoutMeal.setOnCheckedChangeListener(radioOccl);

		layout_dongPin_sea.setOnCheckedChangeListener(radioOccl);
		layout_dongPin_birds.setOnCheckedChangeListener(radioOccl);
		layout_dongPin_littleFood.setOnCheckedChangeListener(radioOccl);
		layout_dongPin_westFood.setOnCheckedChangeListener(radioOccl);
		layout_dongPin_other.setOnCheckedChangeListener(radioOccl);

		// checkBox drives the popup, a row tap opens the detail screen, and a pull loads the next
		// page.
		checkBox.setOnCheckedChangeListener(occl);
		lv_classify.setOnItemClickListener(oicl);
		lv_classify.setOnRefreshListener(orl);

	}

	/**
	 * The public (View) signature is the form that an android:onClick attribute in a layout can
	 * call.
	 */
	public void onClick_back(View view) {
		finish();
	}

	/**
	 * Starts SearchActivity on top without finishing this activity, so the back key returns to
	 * this list.
	 */
	public void onClick_Search(View view) {
		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);
	}

	// 以下是属性值的定义

	// 分类选择框的监听器
	CompoundButton.OnCheckedChangeListener occl = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				View pop_view = LayoutInflater.from(Fenlei_listActivity.this)
						.inflate(R.layout.classify_pop, null);
				pop_btn1 = (Button) pop_view.findViewById(R.id.pop_btn1);
				pop_btn2 = (Button) pop_view.findViewById(R.id.pop_btn2);
				pop_btn3 = (Button) pop_view.findViewById(R.id.pop_btn3);
				pop_btn4 = (Button) pop_view.findViewById(R.id.pop_btn4);

				pop_btn1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap on the category already shown only closes the popup. Any other tap
						// retitles checkBox and calls ClassifyDetail. Once runTimeFlag is false,
						// that call starts the new category at its first subcategory.
						if (checkBox.getText().equals("海鲜")) {
							popWin.dismiss();
						} else {
							// ClassifyDetail reacts only to the texts 海鲜, 冻品, 牛肉 and 餐料. The
							// button's text must equal one of them, or nothing is posted and the
							// list keeps its old rows.
							checkBox.setText(pop_btn1.getText().toString());
							ClassifyDetail();
							popWin.dismiss();
						}

					}
				});

				pop_btn2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (checkBox.getText().equals("冻品")) {
							popWin.dismiss();
						} else {
							checkBox.setText(pop_btn2.getText().toString());
							ClassifyDetail();
							popWin.dismiss();
						}
					}
				});

				pop_btn3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (checkBox.getText().equals("牛肉")) {
							popWin.dismiss();
						} else {
							checkBox.setText(pop_btn3.getText().toString());
							ClassifyDetail();
							popWin.dismiss();
						}
					}
				});

				pop_btn4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (checkBox.getText().equals("餐料")) {
							popWin.dismiss();
						} else {
							checkBox.setText(pop_btn4.getText().toString());
							ClassifyDetail();
							popWin.dismiss();
						}
					}
				});

				// Full width and as tall as its content. The last argument makes the popup
				// focusable, so it takes the back key and closes on it.
				popWin = new PopupWindow(pop_view,
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT, true);
				popWin.setTouchable(true);
				// A non-null background lets touches outside the popup dismiss it on older
				// platform versions.
				popWin.setBackgroundDrawable(new ColorDrawable());
				popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// Unchecking here lets the next tap on checkBox produce the checked change
						// again, which builds a new popup.
						checkBox.setChecked(false);
					}
				});
				// Anchored directly below checkBox.
				popWin.showAsDropDown(checkBox);
			}
		}
	};

	// 列表项点击事件
	AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent=new Intent(Fenlei_listActivity.this,GoodsDetailActivity.class);
			// getItemAtPosition goes through the adapter the list view actually holds, which
			// accounts for any header views. The row is not indexed in mainList directly.
			MainBean m=(MainBean)parent.getItemAtPosition(position);
			intent.putExtra("mainBean",m);
			// tableName is passed along with the row, so the detail screen receives the table of
			// the list that was shown when the row was tapped.
			intent.putExtra("tableName", tableName);
			startActivity(intent);
		}
	};

	/**
	 * Runs on the main thread. When ClassifyDetail is called from onCreate, the handler runs only
	 * after onCreate has returned. Each case picks its subcategory button from classifyDetail
	 * (case 4 also uses classifyOriginal), loads page 1 of its table itself, shows only its own
	 * tab group, then sets only its own active flag true and sets runTimeFlag to false.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Clearing before the switch means every case starts from an empty list and page 1,
			// even a case that matches no subcategory and loads nothing.
			mainList.clear();
			page=1;
			switch (msg.what) {
			case 1:
				Log.e("----------","传递了:"+classifyDetail);
				// With a null classifyDetail, no tab is checked and nothing loads, but the 海鲜 tabs
				// are still shown and the flags below are still set.
				if (classifyDetail != null) {
					// The check() calls in these cases reach radioOccl, which then searches
					// nothing. On the first message runTimeFlag is still true. Later, the popup
					// only posts this case while another category is active, so seaActiveFlag is
					// still false. The case therefore loads the table itself, which also covers a
					// button that was already checked and fires no change.
					if (classifyDetail.equals("虾")) {
						layoutSea.check(R.id.rabtnXia);
						ClassifySearch2("xianhuoxialei",page);
						tableName = "xianhuoxialei";
					} else if (classifyDetail.equals("鱼")) {
						layoutSea.check(R.id.rabtnYu);
						ClassifySearch2("haixialei",page);
						tableName = "haixialei";
					} else if (classifyDetail.equals("贝螺")) {
						layoutSea.check(R.id.rabtnBei);
						ClassifySearch2("xianhuobeilei",page);
						tableName = "xianhuobeilei";
					} else {
						// Any other value falls back to rabtnXie and xianhuoxielei. For example,
						// an intent with classifyDetail 蟹 or an unknown name ends here.
						layoutSea.check(R.id.rabtnXie);
						ClassifySearch2("xianhuoxielei",page);
						tableName = "xianhuoxielei";
					}
				}

				layoutSea.setVisibility(View.VISIBLE);
				dongpinScrollView.setVisibility(View.GONE);
				layoutBeef.setVisibility(View.GONE);
				layoutMeal.setVisibility(View.GONE);
				sv_dongPin_sea.setVisibility(View.GONE);
				sv_dongPin_birds.setVisibility(View.GONE);
				sv_dongPin_littleFood.setVisibility(View.GONE);
				sv_dongPin_westFood.setVisibility(View.GONE);
				sv_dongPin_other.setVisibility(View.GONE);
				viewLine.setVisibility(View.GONE);
				frameCanliao.setVisibility(View.GONE);

				// The flag is raised only after the check() calls above, which keeps radioOccl
				// from repeating the load. From now on, taps on the 海鲜 tabs query directly.
				seaActiveFlag = true;
				dongPinActiveFlag = false;
				beefActiveFlag = false;
				mealActiveFlag = false;

				// From here on, radioOccl handles changes, and ClassifyDetail picks default
				// subcategories.
				runTimeFlag = false;

				break;
			case 2:
				// Unlike cases 1 and 3, this case has no fallback branch. A classifyDetail that
				// matches none of the five resource strings leaves no tab checked, shows no strip
				// and loads nothing.
				if (classifyDetail != null) {
					layoutSea.setVisibility(View.GONE);
					dongpinScrollView.setVisibility(View.VISIBLE);
					layoutBeef.setVisibility(View.GONE);
					layoutMeal.setVisibility(View.GONE);
					frameCanliao.setVisibility(View.GONE);

					if (classifyDetail
							.equals(getString(R.string.classifyList_DPsea))) {
						layoutDongPin.check(R.id.rabtnDongPinSea);
						rabtnXia2.setChecked(true);
						sv_dongPin_sea.setVisibility(View.VISIBLE);
						sv_dongPin_birds.setVisibility(View.GONE);
						sv_dongPin_littleFood.setVisibility(View.GONE);
						sv_dongPin_westFood.setVisibility(View.GONE);
						sv_dongPin_other.setVisibility(View.GONE);
						viewLine.setVisibility(View.VISIBLE);
						
						tableName = "dongxialei";
						ClassifySearch2(tableName,page);
					} else if (classifyDetail
							.equals(getString(R.string.classifyList_birds))) {
						layoutDongPin.check(R.id.rabtnBirds);
						rabtnJi.setChecked(true);
						sv_dongPin_birds.setVisibility(View.VISIBLE);
						sv_dongPin_sea.setVisibility(View.GONE);
						sv_dongPin_littleFood.setVisibility(View.GONE);
						sv_dongPin_westFood.setVisibility(View.GONE);
						sv_dongPin_other.setVisibility(View.GONE);
						viewLine.setVisibility(View.VISIBLE);
						
						tableName = "dong-ji";
						ClassifySearch2(tableName,page);
						Log.v("this", "handler家禽");
					} else if (classifyDetail
							.equals(getString(R.string.classifyList_littleFood))) {
						layoutDongPin.check(R.id.rabtnLittleFood);
						rabtnANuo.setChecked(true);
						sv_dongPin_sea.setVisibility(View.GONE);
						sv_dongPin_birds.setVisibility(View.GONE);
						sv_dongPin_littleFood.setVisibility(View.VISIBLE);
						sv_dongPin_westFood.setVisibility(View.GONE);
						sv_dongPin_other.setVisibility(View.GONE);
						viewLine.setVisibility(View.VISIBLE);
						
						tableName = "dong-xiaochi";
						ClassifySearch2(tableName,page);
					} else if (classifyDetail
							.equals(getString(R.string.classifyList_westLittleFood))) {
						layoutDongPin.check(R.id.rabtnWestLittleFood);
						rabtnJiRou.setChecked(true);
						sv_dongPin_sea.setVisibility(View.GONE);
						sv_dongPin_birds.setVisibility(View.GONE);
						sv_dongPin_littleFood.setVisibility(View.GONE);
						sv_dongPin_westFood.setVisibility(View.VISIBLE);
						sv_dongPin_other.setVisibility(View.GONE);
						viewLine.setVisibility(View.VISIBLE);
						
						tableName = "dong-jirou";
						ClassifySearch2(tableName,page);
					} else if (classifyDetail
							.equals(getString(R.string.classifyList_other))) {
						layoutDongPin.check(R.id.rabtnOthers);
						rabtnQinRou.setChecked(true);
						sv_dongPin_sea.setVisibility(View.GONE);
						sv_dongPin_birds.setVisibility(View.GONE);
						sv_dongPin_littleFood.setVisibility(View.GONE);
						sv_dongPin_westFood.setVisibility(View.GONE);
						sv_dongPin_other.setVisibility(View.VISIBLE);
						viewLine.setVisibility(View.VISIBLE);
						
						tableName = "dong-qinrou";
						ClassifySearch2(tableName,page);
					}

				}
				// Only the 冻品 flag is true now, so later taps on the 冻品 tabs and strips query
				// through radioOccl.
				seaActiveFlag = false;
				dongPinActiveFlag = true;
				beefActiveFlag = false;
				mealActiveFlag = false;
				
				runTimeFlag = false;
				break;

			case 3:
				if (classifyDetail != null) {
					if (classifyDetail
							.equals(getString(R.string.classifyList_beef1))) {
						layoutBeef.check(R.id.rabtnBeef1);
						ClassifySearch2("niurou-xuelong",page);
						tableName = "niurou-xuelong";
					} else if (classifyDetail
							.equals(getString(R.string.classifyList_beef2))) {
						layoutBeef.check(R.id.rabtnBeef2);
						ClassifySearch2("niurou-aozhou",page);
						tableName = "niurou-aozhou";
					}  else if (classifyDetail
							.equals(getString(R.string.classifyList_beef3))) {
						layoutBeef.check(R.id.rabtnBeef3);
						ClassifySearch2("niurou-HeNiu",page);
						tableName = "niurou-HeNiu";
					}else if (classifyDetail
							.equals(getString(R.string.classifyList_beef4))) {
						layoutBeef.check(R.id.rabtnBeef4);
						ClassifySearch2("niurou-Angeshi",page);
						tableName = "niurou-Angeshi";
					} else {
						layoutBeef.check(R.id.rabtnBeef5);
						ClassifySearch2("niurou-guochan",page);
						tableName = "niurou-guochan";
					}
				}

				layoutSea.setVisibility(View.GONE);
				dongpinScrollView.setVisibility(View.GONE);
				layoutBeef.setVisibility(View.VISIBLE);
				layoutMeal.setVisibility(View.GONE);
				sv_dongPin_sea.setVisibility(View.GONE);
				sv_dongPin_birds.setVisibility(View.GONE);
				sv_dongPin_littleFood.setVisibility(View.GONE);
				sv_dongPin_westFood.setVisibility(View.GONE);
				sv_dongPin_other.setVisibility(View.GONE);
				viewLine.setVisibility(View.GONE);
				frameCanliao.setVisibility(View.GONE);
				
				// The beef tabs query on their own only from now on. The layoutBeef.check() above
				// was ignored because beefActiveFlag was still false.
				seaActiveFlag = false;
				dongPinActiveFlag = false;
				beefActiveFlag = true;
				mealActiveFlag = false;
				
				runTimeFlag = false;
				break;

			case 4:
				// This case has two levels: classifyDetail picks the strip by resource text, and
				// classifyOriginal picks the flag inside it. If classifyOriginal matches none of
				// that strip's flags, nothing is checked or loaded. After the first load,
				// ClassifyDetail sets the pair to meal1 and 酱油醋, which lands in the first branch.
				if (classifyDetail != null) {
					if (classifyDetail
							.equals(getString(R.string.classifyList_meal1))) {
						// Only the meal1 branches load through mealSearch2, which builds the same
						// query as mealSearch: the given table and flag, ten rows per page.
						if (classifyOriginal.equals("酱油醋")) {
							layoutMeal.check(R.id.rabtnMeal1);
							hsJiangliao.setVisibility(View.VISIBLE);
							hsGanzha.setVisibility(View.INVISIBLE);
							hsMimianyou.setVisibility(View.INVISIBLE);
							hsXiangliao.setVisibility(View.INVISIBLE);
							layout_meal_hs.setVisibility(View.VISIBLE);
							
							tableName = "canliao-jiangliao";
							mealSearch2("canliao-jiangliao", "酱油醋", page);
						} else if (classifyOriginal.equals("调味酱汁")) {
							layoutMeal.check(R.id.rabtnMeal1);
							hsJiangliao.setVisibility(View.VISIBLE);
							hsGanzha.setVisibility(View.INVISIBLE);
							hsMimianyou.setVisibility(View.INVISIBLE);
							hsXiangliao.setVisibility(View.INVISIBLE);
							layout_meal_hs.setVisibility(View.VISIBLE);
							
							tableName = "canliao-jiangliao";
							mealSearch2("canliao-jiangliao", "调味酱汁", page);
						} else if (classifyOriginal.equals("火锅汤料")) {
							layoutMeal.check(R.id.rabtnMeal1);
							hsJiangliao.setVisibility(View.VISIBLE);
							hsGanzha.setVisibility(View.INVISIBLE);
							hsMimianyou.setVisibility(View.INVISIBLE);
							hsXiangliao.setVisibility(View.INVISIBLE);
							layout_meal_hs.setVisibility(View.VISIBLE);
							
							tableName = "canliao-jiangliao";
							mealSearch2("canliao-jiangliao", "火锅汤料", page);
						} else if (classifyOriginal.equals("味精盐")) {
							layoutMeal.check(R.id.rabtnMeal1);
							hsJiangliao.setVisibility(View.VISIBLE);
							hsGanzha.setVisibility(View.INVISIBLE);
							hsMimianyou.setVisibility(View.INVISIBLE);
							hsXiangliao.setVisibility(View.INVISIBLE);
							layout_meal_hs.setVisibility(View.VISIBLE);
							
							tableName = "canliao-jiangliao";
							mealSearch2("canliao-jiangliao", "味精盐", page);
						} else if (classifyOriginal.equals("豆瓣酱")) {
							layoutMeal.check(R.id.rabtnMeal1);
							hsJiangliao.setVisibility(View.VISIBLE);
							hsGanzha.setVisibility(View.INVISIBLE);
							hsMimianyou.setVisibility(View.INVISIBLE);
							hsXiangliao.setVisibility(View.INVISIBLE);
							layout_meal_hs.setVisibility(View.VISIBLE);
							
							tableName = "canliao-jiangliao";
							mealSearch2("canliao-jiangliao", "豆瓣酱", page);
						}
					} else if (classifyDetail
							.equals(getString(R.string.classifyList_meal2))) {
						// In strips 2 to 4, the branch for the strip's first flag does not touch
						// layout_meal_hs. In this strip it also hides the other strips with GONE
						// instead of INVISIBLE.
						if (classifyOriginal.equals("香辛料")) {
							layoutMeal.check(R.id.rabtnMeal2);
							hsJiangliao.setVisibility(View.GONE);
							hsGanzha.setVisibility(View.GONE);
							hsMimianyou.setVisibility(View.GONE);
							hsXiangliao.setVisibility(View.VISIBLE);
							
							tableName = "canliao-xiangliao";
							mealSearch("canliao-xiangliao", "香辛料", page);
						} else if (classifyOriginal.equals("麻辣料")) {
							layoutMeal.check(R.id.rabtnMeal2);
							hsJiangliao.setVisibility(View.INVISIBLE);
							hsGanzha.setVisibility(View.INVISIBLE);
							hsMimianyou.setVisibility(View.INVISIBLE);
							hsXiangliao.setVisibility(View.VISIBLE);
							layout_meal_hs.setVisibility(View.VISIBLE);
							
							tableName = "canliao-xiangliao";
							mealSearch("canliao-xiangliao", "麻辣料", page);
						} else if (classifyOriginal.equals("西餐香料")) {
							layoutMeal.check(R.id.rabtnMeal2);
							hsJiangliao.setVisibility(View.INVISIBLE);
							hsGanzha.setVisibility(View.INVISIBLE);
							hsMimianyou.setVisibility(View.INVISIBLE);
							hsXiangliao.setVisibility(View.VISIBLE);
							layout_meal_hs.setVisibility(View.VISIBLE);
							
							tableName = "canliao-xiangliao";
							mealSearch("canliao-xiangliao", "西餐香料", page);
						}

					} else if (classifyDetail
							.equals(getString(R.string.classifyList_meal3))) {

						// Both canliao-mimianyou and canliao-xishipeiliao use the flag 面粉. This
						// branch is reached only when classifyDetail matches meal3.
						if (classifyOriginal.equals("面粉")) {
							layoutMeal.check(R.id.rabtnMeal3);
							hsJiangliao.setVisibility(View.INVISIBLE);
							hsGanzha.setVisibility(View.INVISIBLE);
							hsMimianyou.setVisibility(View.VISIBLE);
							hsXiangliao.setVisibility(View.INVISIBLE);
							
							tableName = "canliao-mimianyou";
							mealSearch("canliao-mimianyou", "面粉", page);
						} else if (classifyOriginal.equals("米面")) {
							layoutMeal.check(R.id.rabtnMeal3);
							hsJiangliao.setVisibility(View.INVISIBLE);
							hsGanzha.setVisibility(View.INVISIBLE);
							hsMimianyou.setVisibility(View.VISIBLE);
							hsXiangliao.setVisibility(View.INVISIBLE);
							layout_meal_hs.setVisibility(View.VISIBLE);
							
							tableName = "canliao-mimianyou";
							mealSearch("canliao-mimianyou", "米面", page);
						} else if (classifyOriginal.equals("油")) {
							layoutMeal.check(R.id.rabtnMeal3);
							hsJiangliao.setVisibility(View.INVISIBLE);
							hsGanzha.setVisibility(View.INVISIBLE);
							hsMimianyou.setVisibility(View.VISIBLE);
							hsXiangliao.setVisibility(View.INVISIBLE);
							layout_meal_hs.setVisibility(View.VISIBLE);
							
							tableName = "canliao-mimianyou";
							mealSearch("canliao-mimianyou", "油", page);
						}
					} else {
						if (classifyOriginal.equals("干货")) {
							layoutMeal.check(R.id.rabtnMeal4);
							hsJiangliao.setVisibility(View.INVISIBLE);
							hsGanzha.setVisibility(View.VISIBLE);
							hsMimianyou.setVisibility(View.INVISIBLE);
							hsXiangliao.setVisibility(View.INVISIBLE);
							
							tableName = "canliao-ganza";
							mealSearch("canliao-ganza", "干货", page);
						} else if (classifyOriginal.equals("辅材")) {
							layoutMeal.check(R.id.rabtnMeal4);
							hsJiangliao.setVisibility(View.INVISIBLE);
							hsGanzha.setVisibility(View.VISIBLE);
							hsMimianyou.setVisibility(View.INVISIBLE);
							hsXiangliao.setVisibility(View.INVISIBLE);
							layout_meal_hs.setVisibility(View.VISIBLE);
							
							tableName = "canliao-ganza";
							mealSearch("canliao-ganza", "辅材", page);
						} else if (classifyOriginal.equals("泡菜")) {
							layoutMeal.check(R.id.rabtnMeal4);
							hsJiangliao.setVisibility(View.INVISIBLE);
							hsGanzha.setVisibility(View.VISIBLE);
							hsMimianyou.setVisibility(View.INVISIBLE);
							hsXiangliao.setVisibility(View.INVISIBLE);
							layout_meal_hs.setVisibility(View.VISIBLE);
							
							tableName = "canliao-ganza";
							mealSearch("canliao-ganza", "泡菜", page);
						} else if (classifyOriginal.equals("杂类")) {
							layoutMeal.check(R.id.rabtnMeal4);
							hsJiangliao.setVisibility(View.INVISIBLE);
							hsGanzha.setVisibility(View.VISIBLE);
							hsMimianyou.setVisibility(View.INVISIBLE);
							hsXiangliao.setVisibility(View.INVISIBLE);
							layout_meal_hs.setVisibility(View.VISIBLE);
							
							tableName = "canliao-ganza";
							mealSearch("canliao-ganza", "杂类", page);
						} else if (classifyOriginal.equals("打包餐具")) {
							layoutMeal.check(R.id.rabtnMeal4);
							hsJiangliao.setVisibility(View.INVISIBLE);
							hsGanzha.setVisibility(View.VISIBLE);
							hsMimianyou.setVisibility(View.INVISIBLE);
							hsXiangliao.setVisibility(View.INVISIBLE);
							layout_meal_hs.setVisibility(View.VISIBLE);
							
							tableName = "canliao-ganza";
							mealSearch("canliao-ganza", "打包餐具", page);
						}

					}
				}
				
				// These run for every case-4 message, even when no branch matched. Case 4 never
				// changes hsXshipeiliao, so it keeps the visibility that onCreate or
				// ClassifyDetail gave it.
				layoutSea.setVisibility(View.GONE);
				dongpinScrollView.setVisibility(View.GONE);
				layoutBeef.setVisibility(View.GONE);
				layoutMeal.setVisibility(View.VISIBLE);
				frameCanliao.setVisibility(View.VISIBLE);
				sv_dongPin_sea.setVisibility(View.GONE);
				sv_dongPin_birds.setVisibility(View.GONE);
				sv_dongPin_littleFood.setVisibility(View.GONE);
				sv_dongPin_westFood.setVisibility(View.GONE);
				sv_dongPin_other.setVisibility(View.GONE);
				viewLine.setVisibility(View.GONE);
				
				// Only the 餐料 flag is true now, so the 餐料 tabs load through radioOccl from here
				// on.
				seaActiveFlag = false;
				dongPinActiveFlag = false;
				beefActiveFlag = false;
				mealActiveFlag = true;

				runTimeFlag = false;
				break;
			}
		}
	};

	// 单选框(分类组)的监听器
	RadioGroup.OnCheckedChangeListener radioOccl = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			Log.e("---------------", "第一层按钮事件响应");
			if (!runTimeFlag) {

				mainList.clear();
				page=1;
				switch (checkedId) {

				// 下面是对「海鲜」下的单选按钮的监听
				case R.id.rabtnXia:
					// seaActiveFlag gates the query, so that checks made by the handler on this
					// group before it raises the flag do not load the table twice.
					if (seaActiveFlag) {
						ClassifySearch2("xianhuoxialei",page);
						tableName = "xianhuoxialei";
					}
					
					break;
				case R.id.rabtnYu:
					if (seaActiveFlag) {
						ClassifySearch2("haixialei",page);
						tableName = "haixialei";
					}
					
					break;
				case R.id.rabtnBei:
					if (seaActiveFlag) {
						ClassifySearch2("xianhuobeilei",page);
						tableName = "xianhuobeilei";
					}
					
					break;
				case R.id.rabtnXie:
					if (seaActiveFlag) {
						ClassifySearch2("xianhuoxielei",page);
						tableName = "xianhuoxielei";
					}
					
					break;

				// 下面为冻品
				case R.id.rabtnDongPinSea:
					// Switches the visible 冻品 strip without querying directly. The other strips'
					// empty buttons are checked first, then rabtnXia2. When that last check
					// changes its group's selection, it reaches this listener again, and the
					// rabtnXia2 case below loads dongxialei.
					if (dongPinActiveFlag) {
						sv_dongPin_sea.setVisibility(View.VISIBLE);
						sv_dongPin_birds.setVisibility(View.GONE);
						sv_dongPin_littleFood.setVisibility(View.GONE);
						sv_dongPin_westFood.setVisibility(View.GONE);
						sv_dongPin_other.setVisibility(View.GONE);

						rabtnEmptyBirds.setChecked(true);
						rabtnEmptyLittleFood.setChecked(true);
						rabtnEmptyWestFood.setChecked(true);
						rabtnEmptyOther.setChecked(true);

						rabtnXia2.setChecked(true);
					}
					
					break;
				case R.id.rabtnBirds:
					// Same pattern for the second strip: rabtnJi's own case loads dong-ji once the
					// check reaches this listener.
					if (dongPinActiveFlag) {
						sv_dongPin_sea.setVisibility(View.GONE);
						sv_dongPin_birds.setVisibility(View.VISIBLE);
						sv_dongPin_littleFood.setVisibility(View.GONE);
						sv_dongPin_westFood.setVisibility(View.GONE);
						sv_dongPin_other.setVisibility(View.GONE);

						rabtnEmptySea.setChecked(true);
						rabtnEmptyLittleFood.setChecked(true);
						rabtnEmptyWestFood.setChecked(true);
						rabtnEmptyOther.setChecked(true);

						rabtnJi.setChecked(true);
					}
					
					break;
				case R.id.rabtnLittleFood:
					if (dongPinActiveFlag) {
						sv_dongPin_sea.setVisibility(View.GONE);
						sv_dongPin_birds.setVisibility(View.GONE);
						sv_dongPin_littleFood.setVisibility(View.VISIBLE);
						sv_dongPin_westFood.setVisibility(View.GONE);
						sv_dongPin_other.setVisibility(View.GONE);

						rabtnEmptySea.setChecked(true);
						rabtnEmptyBirds.setChecked(true);
						rabtnEmptyWestFood.setChecked(true);
						rabtnEmptyOther.setChecked(true);

						rabtnANuo.setChecked(true);
					}
					
					break;
				case R.id.rabtnWestLittleFood:
					if (dongPinActiveFlag) {
						sv_dongPin_sea.setVisibility(View.GONE);
						sv_dongPin_birds.setVisibility(View.GONE);
						sv_dongPin_littleFood.setVisibility(View.GONE);
						sv_dongPin_westFood.setVisibility(View.VISIBLE);
						sv_dongPin_other.setVisibility(View.GONE);

						rabtnEmptySea.setChecked(true);
						rabtnEmptyBirds.setChecked(true);
						rabtnEmptyLittleFood.setChecked(true);
						rabtnEmptyOther.setChecked(true);

						rabtnJiRou.setChecked(true);
					}
					
					break;
				case R.id.rabtnOthers:
					if (dongPinActiveFlag) {
						sv_dongPin_sea.setVisibility(View.GONE);
						sv_dongPin_birds.setVisibility(View.GONE);
						sv_dongPin_littleFood.setVisibility(View.GONE);
						sv_dongPin_westFood.setVisibility(View.GONE);
						sv_dongPin_other.setVisibility(View.VISIBLE);

						rabtnEmptySea.setChecked(true);
						rabtnEmptyBirds.setChecked(true);
						rabtnEmptyLittleFood.setChecked(true);
						rabtnEmptyWestFood.setChecked(true);

						rabtnQinRou.setChecked(true);
					}
					
					break;

				// 下面为牛肉
				case R.id.rabtnBeef1:
					// The beef tabs query at once, one table per tab, always with flag 0 through
					// ClassifySearch2.
					if (beefActiveFlag) {
						ClassifySearch2("niurou-xuelong",page);
						tableName = "niurou-xuelong";
					}
					
					break;
				case R.id.rabtnBeef2:
					if (beefActiveFlag) {
						ClassifySearch2("niurou-aozhou",page);
						tableName = "niurou-aozhou";
					}
					
					break;
				case R.id.rabtnBeef3:
					if (beefActiveFlag) {
						ClassifySearch2("niurou-HeNiu",page);
						tableName = "niurou-HeNiu";
					}
					
					break;
				case R.id.rabtnBeef4:
					if (beefActiveFlag) {
						ClassifySearch2("niurou-Angeshi",page);
						tableName = "niurou-Angeshi";
					}
					
					break;
				case R.id.rabtnBeef5:
					if (beefActiveFlag) {
						ClassifySearch2("niurou-guochan",page);
						tableName = "niurou-guochan";
					}
					
					break;

				// 下面为餐料
				case R.id.rabtnMeal1:
					// Runs even when mealActiveFlag is false, so a handler check() of this tab
					// still resets the strip's highlight to its first button.
					rbJiangyouchu.setChecked(true);
					if (mealActiveFlag) {
						hsJiangliao.setVisibility(View.VISIBLE);
						hsXiangliao.setVisibility(View.INVISIBLE);
						hsMimianyou.setVisibility(View.INVISIBLE);
						hsGanzha.setVisibility(View.INVISIBLE);
						hsXshipeiliao.setVisibility(View.INVISIBLE);
						// The chained assignment keeps classifyOriginal equal to the flag just
						// loaded. A later pull pages canliao-jiangliao with 酱油醋 instead of a stale
						// flag.
						canliaoClassifyFlag = classifyOriginal = "酱油醋";
						mealSearch("canliao-jiangliao",canliaoClassifyFlag, page);
						tableName = "canliao-jiangliao";
					}
					
					break;

				case R.id.rabtnMeal2:
					rbXiangxinliao.setChecked(true);
					if (mealActiveFlag) {
						hsJiangliao.setVisibility(View.INVISIBLE);
						hsXiangliao.setVisibility(View.VISIBLE);
						hsMimianyou.setVisibility(View.INVISIBLE);
						hsGanzha.setVisibility(View.INVISIBLE);
						hsXshipeiliao.setVisibility(View.INVISIBLE);
						canliaoClassifyFlag = classifyOriginal = "香辛料";
						mealSearch("canliao-xiangliao",canliaoClassifyFlag, page);
						tableName = "canliao-xiangliao";
					}
					
					break;
				case R.id.rabtnMeal3:
					rbMianfen.setChecked(true);
					if (mealActiveFlag) {
						Log.e("----------", "面粉被促发");
						hsJiangliao.setVisibility(View.INVISIBLE);
						hsXiangliao.setVisibility(View.INVISIBLE);
						hsMimianyou.setVisibility(View.VISIBLE);
						hsGanzha.setVisibility(View.INVISIBLE);
						hsXshipeiliao.setVisibility(View.INVISIBLE);
						canliaoClassifyFlag = classifyOriginal = "面粉";
						mealSearch("canliao-mimianyou",canliaoClassifyFlag, page);
						tableName = "canliao-mimianyou";
					}
					
					break;
				case R.id.rabtnMeal4:
					rbGanhuo.setChecked(true);
					if (mealActiveFlag) {
						Log.e("---------", "干杂被触发");
						hsJiangliao.setVisibility(View.INVISIBLE);
						hsXiangliao.setVisibility(View.INVISIBLE);
						hsMimianyou.setVisibility(View.INVISIBLE);
						hsGanzha.setVisibility(View.VISIBLE);
						hsXshipeiliao.setVisibility(View.INVISIBLE);
						canliaoClassifyFlag = classifyOriginal = "干货";
						mealSearch("canliao-ganza",canliaoClassifyFlag, page);
						tableName = "canliao-ganza";
					}
					
					break;
				case R.id.rabtnMeal5:
					// Handler case 4 has no branch for this tab's strip. This tab loads
					// canliao-xishipeiliao with 奶脂, as the 西式配料 branch of onCreate does.
					rbNaizi.setChecked(true);
					if (mealActiveFlag) {
						Log.e("---------", "西式配料被点");
						hsJiangliao.setVisibility(View.INVISIBLE);
						hsXiangliao.setVisibility(View.INVISIBLE);
						hsMimianyou.setVisibility(View.INVISIBLE);
						hsGanzha.setVisibility(View.INVISIBLE);
						hsXshipeiliao.setVisibility(View.VISIBLE);
						canliaoClassifyFlag = classifyOriginal = "奶脂";
						mealSearch("canliao-xishipeiliao",canliaoClassifyFlag, page);
						tableName = "canliao-xishipeiliao";
					}
					
					break;

				// Second-level 冻品 buttons. Each one sets tableName first, so onRefresh and row
				// taps use the new table, then loads page 1 of it with flag 0.
				case R.id.rabtnXia2:
					if (dongPinActiveFlag) {
						tableName = "dongxialei";
						ClassifySearch2(tableName,page);
					}
					
					break;
				case R.id.rabtnYu2:
					if (dongPinActiveFlag) {
						tableName = "dong-yulei";
						ClassifySearch2(tableName,page);
					}
					
					break;
				case R.id.rabtnBei2:
					if (dongPinActiveFlag) {
						tableName = "dong-beilei";
						ClassifySearch2(tableName,page);
					}
					
					break;
				case R.id.rabtnXie2:
					if (dongPinActiveFlag) {
						tableName = "dongxielei";
						ClassifySearch2(tableName,page);
					}
					
					break;
				case R.id.rabtnJi:
					if (dongPinActiveFlag) {
						tableName = "dong-ji";

						ClassifySearch2(tableName,page);
					}
					
					break;
				case R.id.rabtnYa:
					if (dongPinActiveFlag) {
						tableName = "dong-ya";
						ClassifySearch2(tableName,page);
					}
					
					break;
				case R.id.rabtnE:
					if (dongPinActiveFlag) {
						tableName = "dong-e";
						ClassifySearch2(tableName,page);
					}
					
					break;
				case R.id.rabtnZhu:
					if (dongPinActiveFlag) {
						tableName = "dong-zhu";
						ClassifySearch2(tableName,page);
					}
					
					break;
				case R.id.rabtnTu:
					if (dongPinActiveFlag) {
						tableName = "dong-tu";
						ClassifySearch2(tableName,page);
					}
					
					break;
				case R.id.rabtnYang:
					if (dongPinActiveFlag) {
						tableName = "dong-yang";
						ClassifySearch2(tableName,page);
					}
					
					break;
				case R.id.rabtnANuo:
					if (dongPinActiveFlag) {
						tableName = "dong-xiaochi";
						ClassifySearch2(tableName,page);
					}
					
					break;
				case R.id.rabtnJiuHua:
					if (dongPinActiveFlag) {
						tableName = "dong-jiuhua";
						ClassifySearch2(tableName,page);
					}
					
					break;
				case R.id.rabtnAFanDa:
					if (dongPinActiveFlag) {
						tableName = "dong-afanda";
						ClassifySearch2(tableName,page);
					}
					
					break;
				case R.id.rabtnLeYaoJu:
					if (dongPinActiveFlag) {
						tableName = "dong-leyaoju";
						ClassifySearch2(tableName,page);
					}
					
					break;
				case R.id.rabtnFengZai:
					if (dongPinActiveFlag) {
						tableName = "dong-fengzai";
						ClassifySearch2(tableName,page);
					}
					
					break;
				case R.id.rabtnSCTeSe:
					if (dongPinActiveFlag) {
						tableName = "dong-sichuantese";
						ClassifySearch2(tableName,page);
					}
					
					break;
				case R.id.rabtnJiRou:
					if (dongPinActiveFlag) {
						tableName = "dong-jirou";
						ClassifySearch2(tableName,page);
					}
					
					break;
				case R.id.rabtnHaiWei:
					if (dongPinActiveFlag) {
						tableName = "dong-haiwei";
						ClassifySearch2(tableName,page);
					}
					
					break;
				case R.id.rabtnGuoShu:
					if (dongPinActiveFlag) {
						tableName = "dong-guoshu";
						ClassifySearch2(tableName,page);
					}
					
					break;
				case R.id.rabtnKaoChuan:
					if (dongPinActiveFlag) {
						tableName = "dong-kaochuan";
						ClassifySearch2(tableName,page);
					}
					
					break;
				case R.id.rabtnKaoChang:
					if (dongPinActiveFlag) {
						tableName = "dong-kaochang";
						ClassifySearch2(tableName,page);
					}
					
					break;
				case R.id.rabtnQinRou:
					if (dongPinActiveFlag) {
						Log.e("---------------", "禽肉被加载");
						tableName = "dong-qinrou";
						ClassifySearch2(tableName,page);
					}
					
					break;
				case R.id.rabtnHaiChanPin:
					if (dongPinActiveFlag) {
						tableName = "dong-haichanpin";
						ClassifySearch2(tableName,page);
					}
					
					break;
				case R.id.rabtnShuCai:
					if (dongPinActiveFlag) {
						tableName = "dong-shuchai";
						ClassifySearch2(tableName,page);
					}
					
					break;
				case R.id.rabtnTeSe:
					if (dongPinActiveFlag) {
						tableName = "dong-tese";
						ClassifySearch2(tableName,page);
					}
					
					break;

				// Unknown ids, including the -1 a RadioGroup reports when its check is cleared, do
				// nothing beyond the clearing above.
				default:
					break;

				}

			}
		}
	};

	PullToRefreshBase.OnRefreshListener<ListView> orl = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			Log.e("------------", "上拉加载促发");
			page++;
			// Compared by value with the five canliao table names. Those tables are paged with
			// classifyOriginal as the flag, and every other table with flag 0. tableName has to be
			// set before the first pull.
			if(tableName.equals("canliao-jiangliao"))
			{
				mealSearch("canliao-jiangliao",classifyOriginal, page);
			}else if(tableName.equals("canliao-xiangliao"))
			{
				mealSearch("canliao-xiangliao",classifyOriginal, page);
			}else if(tableName.equals("canliao-mimianyou"))
			{
				mealSearch("canliao-mimianyou",classifyOriginal, page);
			}else if(tableName.equals("canliao-ganza"))
			{
				mealSearch("canliao-ganza",classifyOriginal, page);
			}else if(tableName.equals("canliao-xishipeiliao"))
			{
				mealSearch("canliao-xishipeiliao",classifyOriginal, page);
			}
			else {
				Log.e("---------", "表名："+tableName);
				ClassifySearch2(tableName, page);
			}
		}
	};

	// 以下是方法的实现
	private void ClassifyDetail() {
		// Reads the category from the text of checkBox and posts handler message 1 to 4. Text that
		// matches none of the four posts nothing. The handler runs after the current event
		// returns, so the fields set here are in place when it reads them.
		String strCheckBox = checkBox.getText().toString();

		if (strCheckBox.equals("海鲜")) {

			// On the first call runTimeFlag is true, and the intent's classifyDetail is kept.
			// Later calls start each category at its first subcategory, for example 虾 for 海鲜.
			if (!runTimeFlag) {
				classifyDetail = "虾";
			}
			handler.sendEmptyMessage(1);
		} else if (strCheckBox.equals("冻品")) {

			if (!runTimeFlag) {
				// The default comes from a string resource, which case 2 compares against the same
				// resource.
				classifyDetail = getString(R.string.classifyList_DPsea);
			}
			handler.sendEmptyMessage(2);
		} else if (strCheckBox.equals("牛肉")) {

			if (!runTimeFlag) {
				classifyDetail = getString(R.string.classifyList_beef1);
			}
			handler.sendEmptyMessage(3);
		} else if (strCheckBox.equals("餐料")) {

			if (!runTimeFlag) {
				classifyDetail = getString(R.string.classifyList_meal1);
				// Case 4 also branches on classifyOriginal, so that field is reset to the first
				// flag of the first strip. hsXshipeiliao is hidden here because case 4 never
				// changes it.
				classifyOriginal = "酱油醋";
				hsXshipeiliao.setVisibility(View.INVISIBLE);
			}
			handler.sendEmptyMessage(4);
		}
	}

	// 查询
	private void ClassifySearch(String tableName, int page) {
		// Asks tableName for ten rows per page whose flag equals 酱油醋, whatever the table, and
		// appends them in the same way as the other query methods.
		BmobQuery<MainBean> query = new BmobQuery<MainBean>(tableName);
		query.addWhereEqualTo("flag", "酱油醋");
		query.setLimit(10);
		query.setSkip((page-1)*10);
		query.findObjects(this, new FindCallback() {
			@Override
			public void onSuccess(JSONArray array) {
				// AnalysisJson turns the returned JSON array into MainBean rows. analysisResult
				// holds only this response, while mainList keeps every page loaded so far.
				analysisResult = AnalysisJson.analysisJson(array);
				analysisResult.get(0).getMingchen();

				mainList.addAll(analysisResult);
				adapter.notifyDataSetChanged();
				// Stops the pull-to-refresh indicator, whether a pull or a tab started this load.
				lv_classify.onRefreshComplete();
				Log.e("-----------", "搜索到" + analysisResult.size() + "条数据");
				// An empty page means no more rows. The rows already loaded stay in the list, and
				// only the toast is shown.
				if(analysisResult.size()==0)
				{
					Toast.makeText(Fenlei_listActivity.this, "已经到底了...", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				// The dialog is dismissed only when it exists. Neither the pull indicator nor the
				// list depends on it.
				if(dialog!=null)
				{
					dialog.dismiss();
				}
				lv_classify.onRefreshComplete();
				String s;
				// Only this exact English message is replaced by a Chinese one. Any other message
				// is shown as received, after the 查询失败 prefix.
				if (msg.equals("The network is not available,please check your network!")) {
					s = "该网络不可用，请检查您的网络！";
				}else
				{
					s=msg;
				}
				Toast.makeText(Fenlei_listActivity.this, "查询失败：" + s, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void ClassifySearch2(String tableName, int page) {
		BmobQuery<MainBean> query = new BmobQuery<MainBean>(tableName);
		// Used for every table outside the canliao ones. Those tables are filtered on flag 0, the
		// same value canliaoClassifyFlag starts with.
		query.addWhereEqualTo("flag", "0");
		query.setLimit(10);
		// For example, page 2 gives skip 10, so rows 11 to 20 are requested.
		query.setSkip((page-1)*10);
		query.findObjects(this, new FindCallback() {
			@Override
			public void onSuccess(JSONArray array) {
				analysisResult = AnalysisJson.analysisJson(array);

				// Rows are appended, not replaced. Callers empty mainList before page 1, while
				// onRefresh keeps the earlier pages.
				mainList.addAll(analysisResult);
				adapter.notifyDataSetChanged();
				lv_classify.onRefreshComplete();
				Log.e("-----------", "搜索到" + analysisResult.size() + "条数据");
				
				if(analysisResult.size()==0)
				{
					Toast.makeText(Fenlei_listActivity.this, "已经到底了...", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				if(dialog!=null)
				{
					dialog.dismiss();
				}
				lv_classify.onRefreshComplete();
				String s;
				if (msg.equals("The network is not available,please check your network!")) {
					s = "该网络不可用，请检查您的网络！";
				}else
				{
					s=msg;
				}
				Toast.makeText(Fenlei_listActivity.this, "查询失败：" + s, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Same paging as ClassifySearch2, but filtered on the caller's flag. Only the click listener
	 * of the 餐料 strip buttons calls it.
	 */
	private void ClassifySearch(String tableName, String flag, int page) {
		BmobQuery<MainBean> query = new BmobQuery<MainBean>(tableName);
		// For example, the flag 火锅汤料 with page 1 asks for the first ten 火锅汤料 rows of the given
		// table.
		query.addWhereEqualTo("flag", flag);
		query.setLimit(10);
		query.setSkip((page-1)*10);
		query.findObjects(this, new FindCallback() {
			@Override
			public void onSuccess(JSONArray array) {
				analysisResult = AnalysisJson.analysisJson(array);

				mainList.addAll(analysisResult);
				adapter.notifyDataSetChanged();
				lv_classify.onRefreshComplete();
				Log.e("-----------", "ClassifySearch搜索到" + analysisResult.size() + "条数据");
				if(analysisResult.size()==0)
				{
					Toast.makeText(Fenlei_listActivity.this, "已经到底了...", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				if(dialog!=null)
				{
					dialog.dismiss();
				}
				lv_classify.onRefreshComplete();
				String s;
				if (msg.equals("The network is not available,please check your network!")) {
					s = "该网络不可用，请检查您的网络！";
				}else
				{
					s=msg;
				}
				Toast.makeText(Fenlei_listActivity.this, "查询失败：" + s, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Filtered on the given 餐料 flag. Called from onCreate, from handler case 4 for strips 2 to 4,
	 * from the 餐料 tabs and from onRefresh.
	 */
	private void mealSearch(String tableName, String canliaoFlag, int page) {
		BmobQuery<MainBean> query = new BmobQuery<MainBean>(tableName);
		query.addWhereEqualTo("flag", canliaoFlag);
		query.setLimit(10);
		// onRefresh passes its raised page here, so a pull on a 餐料 strip continues with the flag
		// held in classifyOriginal.
		query.setSkip((page-1)*10);
		query.findObjects(this, new FindCallback() {
			@Override
			public void onSuccess(JSONArray array) {
				analysisResult = AnalysisJson.analysisJson(array);

				mainList.addAll(analysisResult);
				adapter.notifyDataSetChanged();
				lv_classify.onRefreshComplete();
				Log.e("-----------", "mealSearch搜索到" + analysisResult.size() + "条数据");
				if(analysisResult.size()==0)
				{
					Toast.makeText(Fenlei_listActivity.this, "已经到底了...", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				if(dialog!=null)
				{
					dialog.dismiss();
				}
				lv_classify.onRefreshComplete();
				// The raw message is logged before it may be replaced for the toast.
				Log.e("----------", msg);
				String s;
				if (msg.equals("The network is not available,please check your network!")) {
					s = "该网络不可用，请检查您的网络！";
				}else
				{
					s=msg;
				}
				Toast.makeText(Fenlei_listActivity.this, "查询失败：" + s, Toast.LENGTH_SHORT).show();
			
			}
		});
	}

	/**
	 * Called only from the meal1 branches of handler case 4. It builds the same query as
	 * mealSearch.
	 */
	private void mealSearch2(String tableName, String canliaoFlag, int page) {
		BmobQuery<MainBean> query = new BmobQuery<MainBean>(tableName);
		query.addWhereEqualTo("flag", canliaoFlag);
		query.setLimit(10);
		query.setSkip((page-1)*10);
		query.findObjects(this, new FindCallback() {
			@Override
			public void onSuccess(JSONArray array) {
				analysisResult = AnalysisJson.analysisJson(array);

				mainList.addAll(analysisResult);
				adapter.notifyDataSetChanged();
				lv_classify.onRefreshComplete();
				Log.e("-----------", "mealSearch搜索到" + analysisResult.size() + "条数据");
				if(analysisResult.size()==0)
				{
					Toast.makeText(Fenlei_listActivity.this, "已经到底了...", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				if(dialog!=null)
				{
					dialog.dismiss();
				}
				String s;
				if (msg.equals("The network is not available,please check your network!")) {
					s = "该网络不可用，请检查您的网络！";
				}else
				{
					s=msg;
				}
				// The pull indicator is stopped here too, after the message has been chosen and
				// before the toast.
				lv_classify.onRefreshComplete();
				Toast.makeText(Fenlei_listActivity.this, "查询失败：" + s, Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * 本方法目前只能做关闭做用
	 */
	private void registReceiver() {
		// Listens for the CloseActivity action, so another screen can close this one with a
		// broadcast.
		closeActivityreceiver = new CloseActivityBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("CloseActivity");
		registerReceiver(closeActivityreceiver, filter);
	}

	/**
	 * Inner class, so finish() acts on the activity that registered it.
	 */
	private class CloseActivityBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishes only when the closeFlag extra equals close exactly. Any other value leaves
			// the activity open.
			if (intent.getStringExtra("closeFlag").equals("close")) {
				finish();
			}

		}

	}
}
