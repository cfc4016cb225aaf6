/*
 * Shows the logged-in user's saved address and lets them submit a new one to Bmob. onCreate binds
 * the views, attaches a watcher that enables the save button only while the input has text, and
 * fills the old address from the cached user. Pressing save opens a progress dialog, sets only the
 * address on a fresh MyUser and updates the current user's row by objectId. The update callbacks
 * dismiss that dialog, so showProgressDialog must run before the update is sent. On success the
 * screen closes; on failure it stays open with the typed text kept for a retry.
 */
package com.example.doupo.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.UpdateListener;

import com.example.doupo.R;
import com.example.doupo.info.MyUser;

import java.util.Objects;

public class MeAdressActivity extends BaseActivity {

	//展示原地址
	TextView tvOldAdress;
	//输入新的地址
	EditText etNewAdress;
	//保存按钮
	Button btnSaveUse;
	
	ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_me_adress);
		initView();
		initContent();
	}
	private void initView() {
		tvOldAdress = (TextView) findViewById(R.id.tvOldAdress);
		etNewAdress = (EditText) findViewById(R.id.etNewAdress);
		btnSaveUse = (Button) findViewById(R.id.btnSaveUse);
		etNewAdress.addTextChangedListener(tw);
	}
	private void initContent() {
		// Objects.toString with a "" default makes a missing "adress" value show as empty text
		// instead of "null".
		tvOldAdress.setText(Objects.toString(BmobUser.getObjectByKey(this, "adress"), ""));
	}

	/**
	 * Dispatches by view id; any id other than back and save does nothing.
	 */
	public void onClick(View view){
		switch(view.getId()){
		case R.id.imgbtn_back:
			finish();
			break;
		case R.id.btnSaveUse:
			updateAdress();
			break;
		}
	}
	//更新用户的地址信息
	private void updateAdress() {
		showProgressDialog();
		MyUser newUser = new MyUser();
		newUser.setAdress(etNewAdress.getText().toString());
		BmobUser oldUser = BmobUser.getCurrentUser(this);
		// Only the success callback closes the activity, so after a failure the user can press
		// save again without retyping.
		newUser.update(this, oldUser.getObjectId(), new UpdateListener() {
			
			@Override
			public void onSuccess() {
				Toast.makeText(MeAdressActivity.this, "地址更新成功", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				finish();
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				Toast.makeText(MeAdressActivity.this, "地址更新失败，请重试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}
	//条件限制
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
			// Reads etNewAdress instead of s; they are the same text because this watcher is
			// attached only to that field. Whitespace-only input counts as non-empty, since
			// TextUtils.isEmpty checks only for null or zero length.
			if(!TextUtils.isEmpty(etNewAdress.getText())){
				btnSaveUse.setEnabled(true);
				btnSaveUse.setBackgroundResource(R.drawable.btn_saveuse);;
			}else{
				btnSaveUse.setEnabled(false);
				btnSaveUse.setBackgroundResource(R.drawable.btnadress1);;
			}
		}
	};

	private void showProgressDialog() {
		// Each call creates a new dialog and overwrites the field. The custom layout is set after
		// show(), because the dialog installs its default content when first shown and would
		// replace a layout set earlier. Alpha 1 keeps the window fully opaque.
		dialog  = new ProgressDialog(this, R.style.dialog);
		dialog.show();
		Window wd = dialog.getWindow();
		WindowManager.LayoutParams lp = wd.getAttributes();
		lp.alpha = 1f;
		wd.setAttributes(lp);
		dialog.setContentView(R.layout.progressdialog);
	}
}
