/*
 * Searches 41 backend tables in parallel for items whose "mingcheng" field contains the typed
 * text, and lists the hits. onClick_Search starts one async Bmob query per table. Each callback,
 * whether it succeeds or fails, appends its rows to searchList and posts message 100 to handler.
 * The handler counts replies, and once every table has answered it copies the beans into mainList,
 * the adapter's backing list. searchComplitFlag stops a new search from starting while queries are
 * still outstanding, and a "CloseActivity" broadcast whose closeFlag extra is "close" finishes the
 * page.
 */
package com.example.doupo.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindCallback;

import com.example.doupo.AnalysisJson;
import com.example.doupo.R;
import com.example.doupo.adapter.ClassifyListAdapter;
import com.example.doupo.info.MainBean;
import com.example.doupo.info.SearchContentInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SearchActivity extends BaseActivity {
	ListView listView;
	EditText etSearch;
	ClassifyListAdapter adapter;
	//搜索结果集,包括所有表的搜索结果
	List<MainBean> mainList;
	/**
	 * Reassigned by every query callback, so it only ever holds the most recently parsed batch.
	 */
	List<MainBean> analysisResult;
	/**
	 * Keeps table name alongside each hit, in arrival order; its index must match mainList's so a
	 * clicked row can find its source table.
	 */
	List<SearchContentInfo> searchList;
	ProgressDialog dialog;
	//搜索成功的类别数
	int searchSuccessNum=0;
	//简易开关,当搜索异步任务完成时,设置为0,搜索开始时置为1
	int searchComplitFlag;
	/**
	 * Registered in onCreate and unregistered in onDestroy; both calls must stay paired.
	 */
	SearchCloseActivityReceiver closeActivityReceiver;
	//所有表名集合
	String[] classifyTableName={"xianhuoxialei","haixialei","xianhuobeilei","xianhuoxielei",
			"dongxialei","dong-yulei","dong-beilei","dongxielei","jiaqindongpin","qitadongpin",
			"dong-xiaochi","niurou-xuelong","niurou-Angeshi","niurou-aozhou","niurou-HeNiu",
			"niurou-guochan","dong-kaochuan","dong-guoshu","dong-jirou","dong-haiwei","dong-sichuantese",
			"dong-kaochang","dong-qinrou","dong-tese","dong-shuchai","dong-haichanpin","dong-fengzai",
			"dong-leyaoju","dong-afanda","dong-jiuhua","dong-yang","dong-tu","dong-zhu","dong-e",
			"dong-ya","dong-ji",
			"canliao-xishipeiliao","canliao-jiangliao","canliao-xiangliao","canliao-mimianyou","canliao-ganza"};
	// 异步任务完成后的UI回调
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				switch (msg.what) {
				// Failed queries also post 100, so the counter still reaches 41 even if some
				// tables error; a failed table simply contributes no rows.
				case 100:
					//每搜索一个表结束增加一次
					searchSuccessNum++;
					//全部41个表都搜索完成
					if(searchSuccessNum==classifyTableName.length){
						// Copying in searchList order keeps mainList position i and searchList
						// position i describing the same bean, which onItemClick relies on.
						for (int i = 0; i < searchList.size(); i++) {
						cancelScreensavers();
							SearchContentInfo contentInfo=searchList.get(i);
							MainBean bean = contentInfo.getMainBean();
							// 填充数据
							mainList.add(bean);
							searchComplitFlag=0;
						}
						if(searchList.size()==0){
							Toast.makeText(SearchActivity.this, "没有此商品", Toast.LENGTH_SHORT).show();
						}
						// Cleared here even when nothing was found, so the user can search again.
						searchComplitFlag=0;
						// 通知listView的适配器更新UI控件
						adapter.notifyDataSetChanged();
						dialog.dismiss();
					}
					//还有未完成的任务
					else{
						dialog.dismiss();
					}
					break;
				default:
					break;
				}
			};
		};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_search);
		initView();
		registReceiver();
		startScreensavers();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeActivityReceiver);
		if(dialog!=null){
			dialog.dismiss();
		}
	}


	private void initView(){
		mainList=new ArrayList<MainBean>();
		analysisResult=new ArrayList<MainBean>();
		searchList=new ArrayList<SearchContentInfo>();
		etSearch=(EditText) findViewById(R.id.et_search);
		listView=(ListView) findViewById(R.id.listView);
		adapter=new ClassifyListAdapter(this,mainList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(oicl);
	}



	public void  onClick_back(View view){
		finish();
	}

	/**
	 * The flag is 0 when idle and 1 while a search is running; a second tap during a search only
	 * shows a toast.
	 */
	public void onClick_Search(View view){
		if(searchComplitFlag==0){
			startScreensavers();
			if(!TextUtils.isEmpty(etSearch.getText().toString())){
				//表明正在搜索
				searchComplitFlag=1;
				showProgressDialog();
				// The lists and counter are reset before any query is sent, so no callback can add
				// to or count against the previous search.
				mainList.clear();
				searchList.clear();
				searchSuccessNum=0;
				String goodsName=etSearch.getText().toString();
				//先搜索非套餐的表
				for (int i = 0; i < classifyTableName.length-5; i++) {
					SearchMain(classifyTableName[i], goodsName);
				}
				//最后搜索套餐的表
				for(int i=classifyTableName.length-5;i<classifyTableName.length;i++){
					SearchMeals(classifyTableName[i],goodsName);
				}

			}else{
				Toast.makeText(this, "输入内容为空", Toast.LENGTH_SHORT).show();
			}
		}else if(searchComplitFlag==1){
			Toast.makeText(this, "正在收索,别急", Toast.LENGTH_SHORT).show();
		}

	}
	//搜索非套餐表
	private void SearchMain(final String tableName,String goodsName){
		BmobQuery<MainBean> query=new BmobQuery<MainBean>(tableName);
		// addWhereContains is a substring match, so searching "虾" matches any name containing that
		// character.
		query.addWhereContains("mingcheng",goodsName);
		query.addWhereEqualTo("flag", "0");
		query.findObjects(SearchActivity.this,new FindCallback() {
			
			@Override
			public void onSuccess(JSONArray array) {
				// The parsed rows are tagged with this query's table name before being queued,
				// because MainBean alone does not record where it came from.
				analysisResult=AnalysisJson.analysisJson(array);
				for (int i = 0; i < analysisResult.size(); i++) {
					SearchContentInfo searchInfo=new SearchContentInfo();
					MainBean bean=analysisResult.get(i);
					searchInfo.setMainBean(bean);
					searchInfo.setTableName(tableName);
					searchList.add(searchInfo);
				}
				handler.sendEmptyMessage(100);
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				handler.sendEmptyMessage(100);
			}
		});
	}
	//搜索套餐表
	private void SearchMeals(final String tableName,String goodsName){
		BmobQuery<MainBean> query=new BmobQuery<MainBean>(tableName);
		query.addWhereContains("mingcheng", goodsName);
		// Same as SearchMain except that rows are not filtered on flag.
		query.findObjects(SearchActivity.this,new FindCallback() {
			
			@Override
			public void onSuccess(JSONArray array) {
				analysisResult=AnalysisJson.analysisJson(array);
				for(int i=0;i<analysisResult.size();i++){
					SearchContentInfo searchInfo=new SearchContentInfo();
					MainBean bean=analysisResult.get(i);
					searchInfo.setMainBean(bean);
					searchInfo.setTableName(tableName);
					searchList.add(searchInfo);
				}
				handler.sendEmptyMessage(100);
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				handler.sendEmptyMessage(100);
			}
		});
	}
	private void showProgressDialog() {
		// The content view is set after show(), because ProgressDialog builds its default layout
		// when it is first shown and would otherwise replace this one.
		dialog = new ProgressDialog(SearchActivity.this,R.style.dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window wd = dialog.getWindow();// 获取窗口
		WindowManager.LayoutParams lp = wd.getAttributes(); // 获取对话框当前的参数值
		lp.alpha = 1.0f;// 透明度
		wd.setAttributes(lp);
		dialog.setContentView(R.layout.progressdialog);
	}




	/**
	 * listview的OnItemClickListener监听事件
	 * 页面跳为商品详情界面
	 */
	AdapterView.OnItemClickListener oicl=new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The bean comes from the adapter but the table name comes from searchList at the same
			// position, so the two lists must stay index-aligned.
			MainBean bean=(MainBean) parent.getItemAtPosition(position);
			String tableName=searchList.get(position).getTableName().toString();
			Intent intent=new Intent(SearchActivity.this, GoodsDetailActivity.class);
			intent.putExtra("mainBean", bean);
			intent.putExtra("tableName", tableName);
			startActivity(intent);
			
		}
		
	};
	
	
	/**
	 * 广播接收,收到关闭标记时结束页面
	 */
	private class SearchCloseActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getStringExtra("closeFlag");
			// Checking the extra, not just the action, means other "CloseActivity" broadcasts
			// without closeFlag "close" leave this page open.
			if ("close".equals(s)) {
				SearchActivity.this.finish();
			}
		}
	}
	private void registReceiver() {
		closeActivityReceiver = new SearchCloseActivityReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("CloseActivity");
		registerReceiver(closeActivityReceiver, filter);
	}
	private void cancelScreensavers(){
		findViewById(R.id.screenSavers).setVisibility(View.GONE);
	}

	/**
	 * Being clickable makes the overlay consume taps instead of passing them to the list beneath
	 * it.
	 */
	private void startScreensavers(){
		findViewById(R.id.screenSavers).setVisibility(View.VISIBLE);
		findViewById(R.id.screenSavers).setClickable(true);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Dismissed on stop so the dialog's window is not left attached after the activity leaves
		// the screen.
		if(dialog!=null){
			dialog.dismiss();
		}
	}
	
}
