/*
 * Lets a logged-in user change their password through BmobUser.updateCurrentUserPassword. The
 * three password fields share one TextWatcher that re-checks all of them on every edit. It enables
 * the confirm button only when all are filled, the new password is 6 to 14 characters long, and
 * the two new entries match. The three checkboxes share one listener that switches their fields
 * between masked and visible. Confirm shows a progress dialog and then sends the old and new
 * passwords; the callbacks dismiss that dialog and close the screen only on success.
 */
package com.example.doupo.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.UpdateListener;

import com.example.doupo.R;

public class MeChangePassWordActivity extends BaseActivity {

	EditText etOldPass;
	EditText etNewPass;
	EditText etSureNewPass;
	
	/**
	 * Each box controls one field through occl: boxOldPass for etOldPass, boxPass for etNewPass
	 * and boxSurePass for etSureNewPass.
	 */
	CheckBox boxOldPass;
	CheckBox boxPass;
	CheckBox boxSurePass;
	
	Button btnSureChange;
	
	ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_passwordchange);
		initView();
	}
	private void initView() {
		etOldPass = (EditText) findViewById(R.id.etOldPass);
		etNewPass = (EditText) findViewById(R.id.etNewPass);
		etSureNewPass = (EditText) findViewById(R.id.etSureNewPass);
		
		boxOldPass = (CheckBox) findViewById(R.id.boxOldPass);
		boxPass = (CheckBox) findViewById(R.id.boxPass);
		boxSurePass = (CheckBox) findViewById(R.id.boxSurePass);
		
		btnSureChange = (Button) findViewById(R.id.btnSureChange);
		
		// The same watcher is on all three fields, so an edit in any one re-evaluates the whole
		// form; the Editable it receives is ignored.
		etOldPass.addTextChangedListener(tw);
		etNewPass.addTextChangedListener(tw);
		etSureNewPass.addTextChangedListener(tw);
		
		boxOldPass.setOnCheckedChangeListener(occl);
		boxPass.setOnCheckedChangeListener(occl);
		boxSurePass.setOnCheckedChangeListener(occl);
	}
	public void onClick(View view){
		switch(view.getId()){
		case R.id.imgbtn_back:
			finish();
			break;
		case R.id.btnSureChange:
			//确认修改
			sureChange(etOldPass.getText().toString(),etNewPass.getText().toString());
			break;
		}
	}
	private void sureChange(String oldPwd,String newPwd) {
		showProgressDialog();
		// The old password is checked by the Bmob call itself. Every failure, whatever the code in
		// arg0, shows the same hint to recheck the old password.
		BmobUser.updateCurrentUserPassword(this, oldPwd, newPwd, new UpdateListener() {
			
			@Override
			public void onSuccess() {
				Toast.makeText(MeChangePassWordActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				finish();
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				Toast.makeText(MeChangePassWordActivity.this, "密码修改失败，\n"
						+ "请检查原密码是否正确...", Toast.LENGTH_LONG).show();
				dialog.dismiss();
			}
		});
	}
	//根据情况设置提交按钮的状态
	TextWatcher tw = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if(!TextUtils.isEmpty(etOldPass.getText().toString()) && 
					!TextUtils.isEmpty(etNewPass.getText().toString()) &&
							!TextUtils.isEmpty(etSureNewPass.getText().toString())){
				// Valid lengths are 6 through 14 inclusive. For example, 5 characters disables the
				// button, 14 allows it, and 15 disables it again.
				if(etNewPass.length()<6 || etNewPass.length()>=15){
					btnSureChange.setEnabled(false);
					btnSureChange.setBackgroundResource(R.drawable.btnadress1);;
				}else{
					// The exact, case-sensitive string comparison means "abc123" against "ABC123"
					// keeps the button disabled.
					if(etNewPass.getText().toString().equals(etSureNewPass.getText().toString())){
						btnSureChange.setEnabled(true);
						btnSureChange.setBackgroundResource(R.drawable.btn_saveuse);
					}else{
						btnSureChange.setEnabled(false);
						btnSureChange.setBackgroundResource(R.drawable.btnadress1);;
					}
				}
			}else{
				btnSureChange.setEnabled(false);
				btnSureChange.setBackgroundResource(R.drawable.btnadress1);;
			}
		}
	};
	
	CompoundButton.OnCheckedChangeListener occl = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Checked selects the visible-password variation so the text shows in plain form;
			// unchecked selects the password variation, which masks it. Both keep the text class.
			switch(buttonView.getId()){
			case R.id.boxOldPass:
				if(isChecked){
					etOldPass.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					etOldPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
				}
				break;
			case R.id.boxPass:
				if(isChecked){
					etNewPass.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					etNewPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
				}
				break;
				
			case R.id.boxSurePass:
				if(isChecked){
					etSureNewPass.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					etSureNewPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
				}
				break;
			}
		}
	};
	private void showProgressDialog() {
		dialog  = new ProgressDialog(this, R.style.dialog);
		// Unlike the dialogs in the other screens, this one ignores touches outside it. It stays
		// cancelable, so the back key can still close it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window wd = dialog.getWindow();
		WindowManager.LayoutParams lp = wd.getAttributes();
		lp.alpha = 1f;
		wd.setAttributes(lp);
		dialog.setContentView(R.layout.progressdialog);
	}
}
