/*
 * Shows a splash screen with the installed version name, checks connectivity, then either offers
 * to open system settings or queries the backend for the latest APK record. Both steps report back
 * through the handler: message 1 chooses between the no-network dialog and checkVersion(), and
 * message 2 compares the installed version code with the fetched record, then opens MainActivity
 * or the update prompt. The prompt's buttons lead on to MainActivity or DownNewApkActivity, and a
 * broadcast with action CloseActivity also ends the screen. onRestart re-runs the network check,
 * so coming back from settings retries the whole flow.
 */
package com.example.doupo.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.example.doupo.R;
import com.example.doupo.Tools.CheckVersion;
import com.example.doupo.Tools.CommenTools;
import com.example.doupo.info.APKUpdate;

import java.util.List;

public class WelcomeActivity extends BaseActivity {
	
	/**
	 * Network state read in onCreate and onRestart; message 1 takes the version-check path only
	 * when it is true.
	 */
	boolean flag=false;
	/**
	 * True when the last query returned at least one record; message 2 then compares versions,
	 * otherwise it opens main directly.
	 */
	boolean CheckVersionFlag=false;
	ProgressDialog dialog;
	private Button bt_goOn,bt_update;
	private RelativeLayout updateFlayer;
	private TextView tv_versionCode;
	/**
	 * First fetched record, or null when none was found; read by message 2 and passed on to the
	 * download screen.
	 */
	APKUpdate updateInfo;
	int versionCode;
	CloseActivityBroadReceiver receiver;
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (flag) {
					checkVersion();
				} else {
					AlertDialog.Builder builder=new AlertDialog.Builder(WelcomeActivity.this);
					builder.setTitle("没有网络...");
					builder.setMessage("是否去设置网络?");
					// The button labelled 确定 opens the system settings screen; when the user comes
					// back, onRestart sends message 1 again.
					builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent=new Intent("android.settings.SETTINGS");
							startActivity(intent);
						}
					});
					// The button labelled 取消 skips the update check and goes straight to
					// MainActivity.
					builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent =new Intent(WelcomeActivity.this,MainActivity.class);
							startActivity(intent);
							finish();
						}
					});
					builder.show();
				}
				break;
			case 2:
				dialog.dismiss();
				if (CheckVersionFlag) {
					versionCode=CheckVersion.getVersionCode(WelcomeActivity.this);
					// Example: installed 3 against record 4 shows the update prompt, while 4
					// against 4, or 5 against 4, opens main.
					if (versionCode>=updateInfo.getVersionCode()) {
						Intent mainIntent = new Intent(WelcomeActivity.this, MainActivity.class);
						WelcomeActivity.this.startActivity(mainIntent);
						WelcomeActivity.this.finish();
					} else {
						// Only the first entry of the record's update content is shown in the
						// prompt.
						startUpdatePromptToast("新版本新增内容概要："+"      "+updateInfo.getUpdateContent().get(0)+"是否立即更新？");
					}	
				}else{
						Intent intent =new Intent(WelcomeActivity.this,MainActivity.class);
						WelcomeActivity.this.startActivity(intent);
						finish();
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
		setContentView(R.layout.aty_welcome);
		
		bt_goOn=(Button) findViewById(R.id.bt_goOn);
		bt_update=(Button) findViewById(R.id.bt_update);
		updateFlayer=(RelativeLayout) findViewById(R.id.updateFlayer);
		tv_versionCode=(TextView) findViewById(R.id.tv_versionCode);
		PackageManager manager = getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String version=info.versionName;//版本名称
		tv_versionCode.setText("V"+version);
		// Network state is sampled here, before message 1 is posted, so the handler reads the
		// value for this launch.
		flag=networkStatusOK(WelcomeActivity.this);
		registReceiver();
		handler.sendEmptyMessage(1);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registReceiver() in onCreate, which registers this same receiver.
		unregisterReceiver(receiver);
	}
	
	private void checkVersion() {
		showProgressDialog();
		BmobQuery<APKUpdate> query=new BmobQuery<APKUpdate>();
		// Only records whose ApkFlag is "new" are fetched, and only the first one is used; with none,
		// message 2 opens main.
		query.addWhereEqualTo("ApkFlag", "new");
		query.findObjects(WelcomeActivity.this, new FindListener<APKUpdate>() {
			
			@Override
			public void onSuccess(List<APKUpdate> list) {
				CheckVersionFlag=!list.isEmpty();
				updateInfo=CheckVersionFlag?list.get(0):null;
				// The one-second delay keeps the progress dialog up at least that long before
				// message 2 dismisses it.
				handler.sendEmptyMessageDelayed(2, 1000);
			}
			@Override
			public void onError(int arg0, String arg1) {
				CommenTools.ShowToast(WelcomeActivity.this, "确认版本失败，\n请手动验证更新。");
				CheckVersionFlag=false;
				// A failed query is treated like finding no record: message 2 will open main.
				handler.sendEmptyMessageDelayed(2, 1000);
			}
		});
	}
	
	public boolean networkStatusOK(Context mContext) {
		boolean netStatus = false;
		try {
			ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = manager.getActiveNetworkInfo();
			// Only an active network that is both available and connected counts; no active
			// network or any exception leaves the result false.
			if (ni != null && ni.isAvailable() && ni.isConnected()) {
				netStatus=true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return netStatus;
	}
	
	private void showProgressDialog() {
		// The dialog field is later dismissed by message 2 and by the update buttons, so
		// checkVersion() must run before either. A dialog of an earlier check is dismissed first.
		if (dialog != null) dialog.dismiss();
		dialog  = new ProgressDialog(this,R.style.dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window wd=dialog.getWindow();
		WindowManager.LayoutParams lp=wd.getAttributes();
		// Alpha 1 keeps the dialog window fully opaque.
		lp.alpha=1;
		wd.setAttributes(lp);
		// The custom layout is set after show() so it replaces the content the dialog builds when
		// it is first shown.
		dialog.setContentView(R.layout.progressdialog);
	}
	
	private void registReceiver(){
		receiver=new CloseActivityBroadReceiver();
		IntentFilter filter=new IntentFilter();
		// Only broadcasts with this action reach the receiver; its closeFlag extra then decides
		// whether the screen closes.
		filter.addAction("CloseActivity");
		registerReceiver(receiver, filter);
	}
	
	//弹出开启更新还是继续使用dialog
	private void startUpdatePromptToast(String updateContent) {
		// A clickable overlay takes the touches itself, so they do not reach the views beneath it.
		updateFlayer.setClickable(true);
		updateFlayer.setVisibility(View.VISIBLE);
		TextView tv_content=(TextView) findViewById(R.id.tv_updateContent);
		tv_content.setText(updateContent);
		listenButton(bt_goOn, bt_update, dialog);
	}
	
	private void listenButton(Button goon,Button update,final Dialog dialog) {
		goon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons dismiss the dialog passed in, which is the progress dialog field as
				// it was when the prompt opened.
				dialog.dismiss();
				Intent mainIntent = new Intent(WelcomeActivity.this, MainActivity.class);
				WelcomeActivity.this.startActivity(mainIntent);
				WelcomeActivity.this.finish();
			}
		});
		
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent downloadIntent=new Intent(WelcomeActivity.this,DownNewApkActivity.class);
				// The fetched record travels to the download screen as the extra named updateInfo.
				downloadIntent.putExtra("updateInfo", updateInfo);
				startActivity(downloadIntent);
				WelcomeActivity.this.finish();
			}
		});
		
	}
	
	private class CloseActivityBroadReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the value close in the closeFlag extra closes this screen and opens main.
			if(intent.getStringExtra("closeFlag").equals("close")){
				Intent mainIntent = new Intent(WelcomeActivity.this, MainActivity.class);
				WelcomeActivity.this.startActivity(mainIntent);
				WelcomeActivity.this.finish();
			}
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		flag=networkStatusOK(WelcomeActivity.this);
		handler.sendEmptyMessage(1);
	}
	
}
