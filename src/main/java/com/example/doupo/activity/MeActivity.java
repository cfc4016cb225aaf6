/*
 * Shows the account page, whose rows open other screens, clear two cache folders, check for a
 * newer app version, log out, or offer a support call. onStart needs a logged-in Bmob user:
 * without one, it switches MainActivity's static radioGroup back to the index tab; otherwise it
 * fills in the stored username. onClick dispatches each row by view id. Cache clearing and version
 * checking both use the progress dialog held in the dialog field. Back presses follow the same
 * two-press, 2000 ms exit rule as the index screen.
 */
package com.example.doupo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;

import com.example.doupo.Constants;
import com.example.doupo.R;
import com.example.doupo.Tools.CheckVersion;
import com.example.doupo.Tools.CommenTools;
import com.example.doupo.info.APKUpdate;

import java.io.File;
import java.util.List;

/**
 * 我的
 * 
 * 
 */
public class MeActivity extends BaseActivity {

	TextView tvUserName;
	ProgressDialog dialog; // 进度条

	private long pressedTime = 0;
	/**
	 * Number shown in the support dialog and handed to the dialer by call().
	 */
	String callPhoneNum = "12345678"; // 联系客服

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_me);

		initView();
	}

	private void initView() {
		tvUserName = (TextView) findViewById(R.id.tv_userName);
	}

	private void initContent() {
		// Reads the current user's stored username; onStart calls this only after confirming a
		// user exists.
		tvUserName.setText(BmobUser.getObjectByKey(this, "username").toString());
	}

	@Override
	protected void onStart() {
		super.onStart();
		BmobUser userClient = BmobUser.getCurrentUser(this);
		// Without a logged-in user the main tab is switched back to the index page, and there is
		// no name to show.
		if (userClient == null) {
			MainActivity.radioGroup.check(R.id.rabtn_index);
			return;
		}
		initContent();
	}

	/**
	 * 按钮点击事件总线
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		// 我的订单
		case R.id.layoutMyEatery:
			startActivity(new Intent(this, MeEateryActivity.class));
			break;
		// 我的积分
		case R.id.layoutMyIntegral:
			Intent intent = new Intent(this, IntegralActivity.class);
			startActivity(intent);
			break;
		// 我的优惠
		case R.id.layoutMyCoupon:
			startActivity(new Intent(this, MeCouponActivity.class));
			break;
		// 意见反馈
		case R.id.layoutOpinion:
			startActivity(new Intent(this, MeNewGoodsActivity.class));
			break;
		// 帮助中心
		case R.id.layoutHelpCenter:
			startActivity(new Intent(this, MeHelpCenterActivity.class));
			break;
		// 清除缓存
		case R.id.layoutClean:
			// Both cache directories are cleared in turn, each showing and dismissing its own
			// progress dialog, before a single success toast.
			clearImgCache(new File(Constants.fileImgCache));
			clearImgCache(new File(Constants.savePath));
			CommenTools.ShowToast(this, "清除缓存成功");
			break;
		// 版本更新
		case R.id.layoutUpDate:
			checkVersion();
			break;
		// 退出账号
		case R.id.btnExit:
			exit();
			break;
		case R.id.layoutCall:
			call(callPhoneNum);
			break;
		case R.id.layoutPhone:
			startActivity(new Intent(this, MeManageActivity.class));
			break;
		case R.id.tvAdress:
			startActivity(new Intent(this, MeAdressActivity.class));
			break;
		}
	}

	/**
	 * 退出
	 */
	private void exit() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("退出账号...").setMessage("是否退出当前账号？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Logs out first, then opens the login screen and moves MainActivity's tab
						// back to the index page.
						BmobUser.logOut(MeActivity.this);
						Intent intent = new Intent(MeActivity.this,
								LoginActivity.class);
						startActivity(intent);
						MainActivity.radioGroup.check(R.id.rabtn_index);
					}
				}).setNegativeButton("取消", null);
		dialog.create().show();
	}

	/**
	 * 清除缓存
	 */
	private void clearImgCache(File imgCacheDir) {
		showProgressDialog();
		// listFiles returns null when the path is missing or is not a directory, and then nothing
		// is deleted. Only plain files at the top level are removed; subfolders and their contents
		// are kept.
		File[] imageCachedFiles = imgCacheDir.listFiles();
		if (imageCachedFiles != null) {
			for (File f : imageCachedFiles) {
				if (!f.isDirectory()) {
					try {
						f.delete();
					} catch (Exception e) {
					}
				}
			}
		}
		// The dialog is shown and dismissed within this same call, so it closes even when nothing
		// was deleted.
		dialog.dismiss();
	}

	/**
	 * 版本检查
	 */
	private void checkVersion() {
		showProgressDialog();
		BmobQuery<APKUpdate> query = new BmobQuery<APKUpdate>();
		// Only records whose ApkFlag is "new" are fetched, and only the first record returned is
		// compared.
		query.addWhereEqualTo("ApkFlag", "new");
		query.findObjects(this, new FindListener<APKUpdate>() {
			@Override
			public void onSuccess(List<APKUpdate> updateInfos) {
				dialog.dismiss();
				int localVersionCode = CheckVersion
						.getVersionCode(MeActivity.this);// 本地版本
				int bmobVersionCode = updateInfos.get(0).getVersionCode();// bmob版本
				// A higher server version code, such as 5 against a local 4, opens the download
				// screen with that record. An equal or lower code only logs both codes and reports
				// that the app is current.
				if (bmobVersionCode > localVersionCode) {
					APKUpdate updateInfo = updateInfos.get(0);// bmob新版本对象
					Intent intent = new Intent(MeActivity.this,
							DownNewApkActivity.class);
					intent.putExtra("updateInfo", updateInfo);// 传递最新版app对象
					startActivity(intent);
				} else {
					Log.e("----------", "Bmob的版本号:" + bmobVersionCode);
					Log.e("----------", "本地版本号:" + localVersionCode);
					CommenTools.ShowToast(MeActivity.this, "已经是最新版本了");
				}
			}

			@Override
			public void onError(int code, String msg) {
				CommenTools.ShowToast(MeActivity.this, "确认版本失败，请重试");
				dialog.dismiss();
			}
		});
	}

	/**
	 * 拨打客服电话
	 */
	private void call(final String phoneNum) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("联系客服");
		builder.setMessage("TEL：" + phoneNum);
		builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_DIAL opens the dialer with the number filled in; the user still has to
				// place the call.
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + phoneNum));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create();
		builder.show();
	}

	/**
	 * 弹出进度条
	 */
	private void showProgressDialog() {
		// Each call creates a new dialog and overwrites the field, so a later dismiss acts on the
		// most recently shown dialog.
		dialog = new ProgressDialog(MeActivity.this, R.style.dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window wd = dialog.getWindow();
		WindowManager.LayoutParams lp = wd.getAttributes();
		lp.alpha = 1.0f; // 非透明度,一定要写在初始化后面
		wd.setAttributes(lp);
		// The custom layout is set after show(), because the dialog installs its own content when
		// first shown and would replace a layout set earlier.
		dialog.setContentView(R.layout.progressdialog);
	}

	@Override
	public void onBackPressed() {
		long nowTime = System.currentTimeMillis();
		// A second press within 2000 ms exits the process; otherwise the hint is shown and the
		// press time recorded.
		if ((nowTime - pressedTime) > 2000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			pressedTime = nowTime;
		} else {
			this.finish();
			System.exit(0);
		}
	}

}
