/*
 * Edits the current user's restaurant profile: name, receiver, phone and address, with SMS
 * verification when a phone number is given. The four fields show the stored values as hints and
 * share a watcher that enables the save button once any of them has text. Requesting a code needs
 * an 11-character number; it sends the code through BmobSMS and starts a thread that posts a
 * 60-second countdown to the handler. The handler relabels the code button and re-enables it at
 * zero. Saving skips verification when the phone field is empty. Otherwise sureAuth verifies the
 * code before sureChangeSave sends only the non-empty fields.
 */
package com.example.doupo.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.RequestSMSCodeListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.VerifySMSCodeListener;

import com.example.doupo.R;
import com.example.doupo.info.MyUser;

import java.util.Objects;

public class MeEateryActivity extends BaseActivity {

	//餐厅名称
	EditText etEateryName;
	//收货人
	EditText etGetGoodsPerson;
	//联系电话
	EditText etPhoneNum;
	//获取验证码
	TextView tvGetAuth;
	//输入验证码
	EditText etAuth;
	//收货地址
	EditText etGetGoodsAdress;
	//按钮
	Button button;
	ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_me_eatery);
		initView();
	}
	private void initView() {
		etEateryName = (EditText) findViewById(R.id.etEateryName);
		etGetGoodsPerson = (EditText) findViewById(R.id.etGetGoodsPerson);
		etPhoneNum = (EditText) findViewById(R.id.etPhoneNum);
		// etAuth gets no watcher, so the code field never affects the save button's state.
		etAuth = (EditText) findViewById(R.id.etAuty);
		etGetGoodsAdress = (EditText) findViewById(R.id.etGetGoodsAdress);
		
		tvGetAuth = (TextView) findViewById(R.id.tvGetAuth);
		button = (Button) findViewById(R.id.btnSureChangeSave);
		
		etEateryName.addTextChangedListener(watcher);
		etGetGoodsPerson.addTextChangedListener(watcher);
		etPhoneNum.addTextChangedListener(watcher);
		etGetGoodsAdress.addTextChangedListener(watcher);
		
		// Stored values go in as hints, not text, so untouched fields stay empty. The watcher and
		// sureChangeSave therefore treat them as unchanged.
		etEateryName.setHint(Objects.toString(BmobUser.getObjectByKey(this,"eatery"), ""));;
		etGetGoodsPerson.setHint(Objects.toString(BmobUser.getObjectByKey(this,"username"), ""));;
		etPhoneNum.setHint(Objects.toString(BmobUser.getObjectByKey(this,"mobilePhoneNumber"), ""));;
		etGetGoodsAdress.setHint(Objects.toString(BmobUser.getObjectByKey(this,"adress"), ""));;
	}
	public void onClick_back(View view){
		finish();
	}
	public void onClick(View view){
		switch(view.getId()){
		case R.id.tvGetAuth:
			//获取验证码
			if(etPhoneNum.getText().length() != 11)
				Toast.makeText(this, "请输出正确的手机号码", Toast.LENGTH_SHORT).show();
			else{
				BmobSMS.requestSMSCode(this, etPhoneNum.getText().toString(), "手机号码验证", new RequestSMSCodeListener() {
					
					@Override
					public void done(Integer smsId, BmobException ex) {
						if (ex==null) {
							Toast.makeText(MeEateryActivity.this, "验证码发送成功", 500).show();
							Log.v("this", "短信id："+smsId);
						}else{
							Toast.makeText(MeEateryActivity.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
				//60秒倒计时，每秒通知一次界面；界面销毁后停止
				tvGetAuth.setClickable(false);
				new Thread(){
					public void run() {
						// Counting from 60 down to 0 posts 61 messages about a second apart, and
						// the final 0 restores the label and clickability. If the activity is
						// destroyed, the loop exits and no further messages are posted.
						for(int i = 60;i >= 0 && !MeEateryActivity.this.isDestroyed();i--){
							try {
								Message message = handler.obtainMessage();
								//每条消息用自己的Bundle
								Bundle bundle = new Bundle();
								bundle.putInt("i", i);
								message.setData(bundle);
								message.sendToTarget();
								sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					};
				}.start();
			}
			break;
		case R.id.btnSureChangeSave:
			//未填写手机号时直接保存，否则先验证验证码
			if(TextUtils.isEmpty(etPhoneNum.getText().toString())){
				showProgressDialog();
				sureChangeSave();
			}else{
				sureAuth();
			}
			break;
		}
	}
	/**
	 * The Handler is created during activity construction on the main thread, so handleMessage
	 * runs there and may touch tvGetAuth. For example, i = 42 shows "42s后重新发送".
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			int i = msg.getData().getInt("i");
			if(i != 0){
				tvGetAuth.setText(i+"s后重新发送");
			}else{
				tvGetAuth.setText("获取验证码");
				tvGetAuth.setClickable(true);
			}
		};
	};
	
	/**
	 * On success the dialog stays open and is dismissed by sureChangeSave's callbacks; only the
	 * failure branch here dismisses it.
	 */
	private void sureAuth() {
		//控制progressDialog
		showProgressDialog();
		BmobSMS.verifySmsCode(this, etPhoneNum.getText().toString(), etAuth.getText().toString(), new VerifySMSCodeListener() {
			
			@Override
			public void done(BmobException ex) {
				//验证成功
				if(ex==null){
					sureChangeSave();
				}else{
					//验证失败
					dialog.dismiss();
					Toast.makeText(MeEateryActivity.this, "验证码验证失败,\n请获取新的验证码验证", Toast.LENGTH_SHORT).show();
					Log.v("this", "验证码验证失败：code ="+ex.getErrorCode()+",msg = "+ex.getLocalizedMessage());
				}
			}
		});
	}
	private void sureChangeSave() {
		MyUser newUser = new MyUser();
		// Blank fields are not set on newUser, so only what the user typed is included in the
		// update.
		if(!TextUtils.isEmpty(etEateryName.getText().toString())){
			newUser.setEatery(etEateryName.getText().toString());
		}
		if(!TextUtils.isEmpty(etGetGoodsPerson.getText().toString())){
			newUser.setUsername(etGetGoodsPerson.getText().toString());
		}
		if(!TextUtils.isEmpty(etPhoneNum.getText().toString())){
			newUser.setMobilePhoneNumber(etPhoneNum.getText().toString());
		}
		if(!TextUtils.isEmpty(etGetGoodsAdress.getText().toString())){
			newUser.setAdress(etGetGoodsAdress.getText().toString());
		}
		newUser.setMobilePhoneNumberVerified(true);
		newUser.update(this, BmobUser.getCurrentUser(this).getObjectId(), new UpdateListener() {
			
			@Override
			public void onSuccess() {
				Toast.makeText(MeEateryActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				finish();
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				Toast.makeText(MeEateryActivity.this, "信息更新失败，请重试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}
	TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// The button is disabled only when all four fields are empty; typing just an address,
			// for example, enables it.
			if(TextUtils.isEmpty(etEateryName.getText().toString()) && 
					TextUtils.isEmpty(etGetGoodsPerson.getText().toString()) &&
						TextUtils.isEmpty(etPhoneNum.getText().toString()) &&
							TextUtils.isEmpty(etGetGoodsAdress.getText().toString())){
				button.setEnabled(false);
				button.setBackgroundResource(R.drawable.zhuce1);
			}else{
				button.setEnabled(true);
				button.setBackgroundResource(R.drawable.btn_register);
			}
		}
	};
	
	private void showProgressDialog() {
		dialog  = new ProgressDialog(this, R.style.dialog);
		dialog.show();
		Window wd = dialog.getWindow();
		WindowManager.LayoutParams lp = wd.getAttributes();
		lp.alpha = 1f;
		wd.setAttributes(lp);
		dialog.setContentView(R.layout.progressdialog);
	}
}
