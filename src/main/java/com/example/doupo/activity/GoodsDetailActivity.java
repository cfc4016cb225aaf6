/*
 * Shows one product passed in the intent as "mainBean" with its Bmob table name, and lets a
 * logged-in user add it to the shopping cart. onCreate starts an asynchronous Bmob query that
 * fills the image pager and its indicator dots. It then fills the name, buy count, prices, units
 * and price range from mainBean. The standard radio group and the +/- buttons set standard,
 * unitPrice and buyQuantity, which addShopCar reads when it saves a shoppingCar record. initView
 * must run first, because every later step uses the views it looks up.
 */
package com.example.doupo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindCallback;
import cn.bmob.v3.listener.SaveListener;
import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.example.doupo.AnalysisJson;
import com.example.doupo.R;
import com.example.doupo.adapter.GoodsDetailAdapter;
import com.example.doupo.info.MainBean;
import com.example.doupo.info.MyUser;
import com.example.doupo.info.shoppingCar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GoodsDetailActivity extends BaseActivity{
	ProgressDialog dialog;
	AutoScrollViewPager viewPager;
	TextView tvName,tvprice,tvUnit,tvPriceScope,tvAdd,tvMinus,tvBuyNum;
	RadioGroup raGroupStandard,raGroupView;
	RadioButton rabtn1,rabtn2,rabtn3;
	Button btnAddShopCar;
	/**
	 * Purchase count shown in tvBuyNum; the minus button keeps it at 1 or more.
	 */
	int buyNum = 1;
	/**
	 * standard, unitPrice and buyQuantity are written by the radio listener, AddStandardRabtnNum,
	 * initContent and onClick. addShopCar reads them to build the cart record.
	 */
	String canliaoFlag,buyQuantity,standard,unitPrice,tableName;
	/**
	 * Refreshed in every onStart, so coming back from LoginActivity picks up a new login.
	 */
	boolean mLoginFlag;
	
	
	/**
	 * Image URLs from the query; its size decides how many indicator dots AddrabtnNum creates.
	 */
	List<String> list = new ArrayList<String>();
	List<MainBean> analysisResult = new ArrayList<MainBean>();
	/**
	 * initContent replaces both lists with mainBean's own lists; price i belongs to standard i.
	 */
	List<String> standardList = new ArrayList<String>();
	List<String> priceList = new ArrayList<String>();
	MainBean mainBean;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_goodsdetail);
		initView();
		mainBean = (MainBean) getIntent().getSerializableExtra("mainBean");
		tableName=getIntent().getStringExtra("tableName");
		Log.e("-------------", tableName+"//"+mainBean.getMingchen());
		// The query returns later, so the rest of onCreate fills the page from mainBean without
		// waiting for it.
		if(tableName.equals("canliao")){
			GoodsDetailSearch(tableName,mainBean.getMingchen());
		}else{
			GoodsDetailSearch(tableName,mainBean.getMingchen());
		}
		
		// Must come before the next two calls, which read priceList and standardList.
		initContent();
		// Checking the first standard here fires occl, which sets the shown price, unit, unitPrice
		// and standard.
		AddStandardRabtnNum();
		PriceScope();
		
	}

	
	
	@Override
	protected void onStart() {
		super.onStart();
		// Auto-scrolls every 3000 ms while the screen is visible; onStop stops it.
		viewPager.startAutoScroll(3*1000);
		mLoginFlag = Loginflag();
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		viewPager.stopAutoScroll();
	}
	
	ViewPager.OnPageChangeListener opcl = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// The dots use their index as view id, so check(position) selects the matching dot.
			// Only pages 0 to 2 move it; later pages leave the last dot checked.
			switch (position) {
			case 0:
				raGroupView.check(0);
				break;
			case 1:
				raGroupView.check(1);
				break;
			case 2:
				raGroupView.check(2);
				break;
			}
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	RadioGroup.OnCheckedChangeListener occl = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Standards and units can differ in count; when they do, later standards reuse the
			// last unit they can. With three standards and two units, the second and third standards
			// show the second unit.
			int standardSize = mainBean.getGuige().size();
			int unitSize = mainBean.getDanwei().size();
			
			switch (checkedId) {
			case R.id.rabtn:
				// Each case reads priceList at the button's index, so there must be at least that
				// many prices.
				tvprice.setText(priceList.get(0));
				tvUnit.setText("/"+mainBean.getDanwei().get(0));
				break;
			case R.id.rabtn2:
				tvprice.setText(priceList.get(1));
				if (unitSize > 1) {
					tvUnit.setText("/"+mainBean.getDanwei().get(1));
				}else{
					tvUnit.setText("/"+mainBean.getDanwei().get(0));
				}
				break;
			case R.id.rabtn3:
				tvprice.setText(priceList.get(2));
				if (unitSize == standardSize) {
					tvUnit.setText("/"+mainBean.getDanwei().get(2));
				}else if(unitSize == 2){
					tvUnit.setText("/"+mainBean.getDanwei().get(1));
				}else{
					tvUnit.setText("/"+mainBean.getDanwei().get(0));
				}
				break;
			}
			
			// Sets unitPrice and standard, which addShopCar sends. If the standard group is hidden,
			// AddStandardRabtnNum sets them instead.
			unitPrice = tvprice.getText().toString();
			// The checked button's label becomes the standard sent to the cart.
			RadioButton raBtn = (RadioButton) findViewById(group.getCheckedRadioButtonId());
			standard = raBtn.getText().toString();
			
			// Any standard choice gives the add-to-cart button its active background and enables
			// it.
			btnAddShopCar.setBackgroundResource(R.drawable.btn_gobuy);
			btnAddShopCar.setEnabled(true);
		}
	};

	public void initView(){
		viewPager=(AutoScrollViewPager) findViewById(R.id.viewPager_goods);
		tvName=(TextView) findViewById(R.id.tvName1);
		tvprice=(TextView) findViewById(R.id.tvprice);
		tvUnit=(TextView) findViewById(R.id.tvUnit);
		tvPriceScope=(TextView) findViewById(R.id.tvPriceScope);
		
		tvAdd=(TextView) findViewById(R.id.tvAdd);
		tvMinus=(TextView) findViewById(R.id.tvMinus);
		tvBuyNum=(TextView) findViewById(R.id.tvBuyNum);
		
		raGroupStandard=(RadioGroup) findViewById(R.id.raGroupStandard);
		raGroupView=(RadioGroup) findViewById(R.id.raGroupView);
		rabtn1=(RadioButton) findViewById(R.id.rabtn);
		rabtn2=(RadioButton) findViewById(R.id.rabtn2);
		rabtn3=(RadioButton) findViewById(R.id.rabtn3);
		
		btnAddShopCar=(Button) findViewById(R.id.btnAddShopCar);

		viewPager.setOnPageChangeListener(opcl);
		raGroupStandard.setOnCheckedChangeListener(occl);
		viewPager.setBorderAnimation(false);
		// Makes each automatic page transition six times slower than the default scroll speed.
		viewPager.setAutoScrollDurationFactor(6);
		viewPager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_NONE);
	}
	
	
	
	/**
	 * Dispatches on the clicked view's id. The home and cart actions send the close broadcast
	 * before switching MainActivity's static tab group.
	 */
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.imgbtn_back:
			finish();
			break;
		case R.id.imgbtn_home:
			CloseActivityBroadCast();
			MainActivity.radioGroup.check(R.id.rabtn_index);
			finish();
			break;
		case R.id.tvAdd:
			buyNum++;
			tvBuyNum.setText(""+buyNum);
			break;
		case R.id.tvMinus:
			buyNum--;
			// Pressing minus at 1 goes to 0 and is clamped back to 1.
			if(buyNum<1)buyNum=1;
			tvBuyNum.setText(""+buyNum);
			break;
		case R.id.btnShopCar:
			CloseActivityBroadCast();
			if (mLoginFlag) {
				MainActivity.radioGroup.check(R.id.rabtn_shopcar);
				finish();
			}else{
				Intent intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.btnAddShopCar:
			if (mLoginFlag) {
				addShopCar();
			}else{
				Intent intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
			}
			break;
		}
		// Runs after every click, so buyQuantity always matches the displayed count for the next
		// addShopCar call.
		buyQuantity = tvBuyNum.getText().toString();
	}
	
	
	
	private void initContent(){
		tvName.setText(mainBean.getMingchen().toString());
		tvBuyNum.setText(""+buyNum);
		buyQuantity = tvBuyNum.getText().toString();
		// Joins all units, e.g. "kg" and "box" become "/kg/box". A standard selection later
		// replaces this text with one unit.
		String unit = "";
		for (String cell : mainBean.getDanwei()) {
			unit+="/"+cell;
		}
		tvUnit.setText(unit);
		priceList=mainBean.getDanjia();
		standardList = mainBean.getGuige();
	}
	
	private void AddrabtnNum(){
		for (int i = 0; i < list.size(); i++) {
			RadioButton rabtn = new RadioButton(GoodsDetailActivity.this);
			rabtn.setButtonDrawable(R.drawable.radio_btn_point);
			rabtn.setPadding(15, 0, 0, 0);
			// Ids 0 to n-1 match the positions used by onPageSelected and check(0). The dots are
			// disabled, so they only show the page and cannot be tapped.
			rabtn.setId(i);
			rabtn.setEnabled(false);
			//设置点的宽高
			raGroupView.addView(rabtn,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
	}
	
	private void AddStandardRabtnNum(){
		int standardNum = standardList.size();
		// A single empty standard counts as no standard: the group is hidden, and the one price is
		// shown and sent with an empty standard.
		if (standardNum == 0 || (standardNum == 1 && standardList.get(0).length()==0)) {
			raGroupStandard.setVisibility(View.GONE);
			tvprice.setText(unitPrice = priceList.get(0));
			standard = "";
		}else if(standardNum == 1){
			// Relies on the group's children being rabtn, rabtn2 and rabtn3 in that order. With
			// more than three standards no branch matches, and nothing is checked.
			raGroupStandard.getChildAt(1).setVisibility(View.GONE);
			raGroupStandard.getChildAt(2).setVisibility(View.GONE);
			rabtn1.setText(standardList.get(0).toString());
			raGroupStandard.check(R.id.rabtn);
		}else if(standardNum == 2){
			raGroupStandard.getChildAt(2).setVisibility(View.GONE);
			rabtn1.setText(standardList.get(0).toString());
			rabtn2.setText(standardList.get(1).toString());
			raGroupStandard.check(R.id.rabtn);
		}else if(standardNum == 3){
			rabtn1.setText(standardList.get(0).toString());
			rabtn2.setText(standardList.get(1).toString());
			rabtn3.setText(standardList.get(2).toString());
			raGroupStandard.check(R.id.rabtn);
		}
		
	}
	/**
	 * Shows the lowest to highest price. A single price is shown as its raw string. Two or three
	 * prices are parsed as floats, e.g. "12", "8", "10" sort to 8, 10, 12 and show "8.0-12.0". Two
	 * equal prices show one value.
	 */
	private void PriceScope(){
		int priceNum = priceList.size();
		if (priceNum == 1) {
			tvPriceScope.setText(priceList.get(0));
		}else if(priceNum == 2){
			float price1 = Float.parseFloat(priceList.get(0));
			float price2 = Float.parseFloat(priceList.get(1));
			if (price1 == price2) {
				tvPriceScope.setText(""+price1);
			}else if(price1 >price2){
				tvPriceScope.setText(price2+"-"+price1);
			}else{
				tvPriceScope.setText(price1+"-"+price2);
			}
		}else if(priceNum ==3){
			float price[] ={
					Float.parseFloat(priceList.get(0)),
					Float.parseFloat(priceList.get(1)),
					Float.parseFloat(priceList.get(2))
			};
			// Bubble sort of the three values, so price[0] is the minimum and price[2] the
			// maximum.
			for (int i = 0; i < price.length-1; i++) {
				for (int j = 0; j < price.length-1-i; j++) {
					if (price[j]>price[j+1]) {
						float temp;
						temp = price[j];
						price[j] = price[j+1];
						price[j+1] = temp;
					}
				}
			}
			tvPriceScope.setText(""+price[0]+"-"+price[2]);
		}
	}
	
	private void addShopCar(){
		// Strips only the leading slash, so "/kg" becomes "kg". When the standard group is hidden,
		// "/kg/box" becomes "kg/box".
		String unit = tvUnit.getText().toString().replaceFirst("/", "");
		//获取用户信息
		MyUser user = BmobUser.getCurrentUser(this,MyUser.class);
		shoppingCar mShoppingCar = new shoppingCar();
		mShoppingCar.setUser(user);
		mShoppingCar.setStandard(standard);//规格
		mShoppingCar.setBuyQuantity(buyQuantity);//购买的数量
		mShoppingCar.setUnitPrice(unitPrice);//单价
		mShoppingCar.setGoodsName(mainBean.getMingchen().toString());//商品名
		mShoppingCar.setGoodsTableName(tableName);//商品类别
		mShoppingCar.setUnit(unit);//商品的单位
		
		// Saves asynchronously. On success the screen closes; on failure it stays open and shows
		// the server's message.
		mShoppingCar.save(this, new SaveListener() {
			@Override
			public void onSuccess() {
				Toast.makeText(GoodsDetailActivity.this, "添加购物车成功", Toast.LENGTH_SHORT).show();
				finish();
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				Toast.makeText(GoodsDetailActivity.this, "添加购物车失败"+arg1,Toast.LENGTH_SHORT).show();
				Log.v("this","添加购物车失败"+arg1);
			}
		});
	}
	/**查询商品的信息
	 * @param name 查询商品的名字
	 */
	private void GoodsDetailSearch(String tableName,String name){
		// Finds every record in tableName whose "mingcheng" equals name. Each record found adds
		// one image page.
		BmobQuery<MainBean> query = new BmobQuery<MainBean>(tableName);
		query.addWhereEqualTo("mingcheng", name);
		query.findObjects(this, new FindCallback() {
			
			@Override
			public void onSuccess(JSONArray arg0) {
				Log.e("----------", "成功");
				analysisResult = AnalysisJson.analysisJson(arg0);
				list.clear();//先清空list，再添加，避免重复
				for (MainBean child: analysisResult) {
					list.add(child.getImgUrl());
				}
				Log.e("----------", "list的长度:"+list.size());
				viewPager.setAdapter(new GoodsDetailAdapter(GoodsDetailActivity.this,list));
				AddrabtnNum();
				// Selects the dot with id 0, the first page.
				raGroupView.check(0);
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(GoodsDetailActivity.this, "查询失败,请重试...", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void CloseActivityBroadCast(){
		// Any registered receiver gets action "CloseActivity" with closeFlag "close".
		Intent intent = new Intent("CloseActivity");
		intent.putExtra("closeFlag", "close");
		sendBroadcast(intent);
	}
	
	/**
	 * Logged in means a current Bmob user is cached on this device.
	 */
	private boolean Loginflag(){
		BmobUser bmobUser= BmobUser.getCurrentUser(this);
		if(bmobUser != null){
			return true;
		}else{
			return false;
		}
	}
}
