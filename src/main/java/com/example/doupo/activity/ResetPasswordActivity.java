/*
 * Resets the login password with an SMS code, using four fields, show/hide toggles for the two
 * password fields, and a 60-second resend countdown like the sign-up form. Tapping tvGetAuth calls
 * getAuth() when the phone text has 11 characters and starts a thread that posts countdown values
 * to handler. The reset button, enabled only when all fields are filled and the passwords match
 * with 6 to 15 characters, calls resetPassword(), which closes the screen on success.
 */
package com.example.doupo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.RequestSMSCodeListener;
import cn.bmob.v3.listener.ResetPasswordByCodeListener;

import com.example.doupo.R;

public class ResetPasswordActivity extends BaseActivity {
    EditText etPhone,etAuth,etPassword,etSurePassword;
    TextView tvGetAuth;
    CheckBox checkBox,checkBox2;
    Button btnResetPassword;

    /**
     * Bound to the main thread that creates the activity; a nonzero "i" shows the remaining
     * seconds, and 0 restores the label and re-enables clicks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int i = msg.getData().getInt("i");
            if (i != 0) {
                tvGetAuth.setText( i + "s后重新发送");
            }else {
                tvGetAuth.setText("获取验证码");
                tvGetAuth.setClickable(true);
            }
        }
    };
    /**
     * Chooses the password field by checkbox id and switches its input type between visible and
     * masked.
     */
    CompoundButton.OnCheckedChangeListener occl = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()){
                case R.id.cbPassword:
                    if (isChecked) {
                        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        //否则隐藏密码
                        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    // 光标的位置
                    CharSequence text1 = etPassword.getText();
                    // Puts the cursor back at the end of the text after the type change, so
                    // further typing appends.
                    if (text1 instanceof Spannable) {
                        Spannable spanText = (Spannable) text1;
                        Selection.setSelection(spanText, text1.length());
                    }
                    break;
                case R.id.cbSurePassword:
                    if (isChecked) {
                        etSurePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        //否则隐藏密码
                        etSurePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    // 光标的位置
                    CharSequence text2 = etSurePassword.getText();
                    // Same cursor placement for the confirm-password field.
                    if (text2 instanceof Spannable) {
                        Spannable spanText = (Spannable) text2;
                        Selection.setSelection(spanText, text2.length());
                    }
                    break;
            }
        }
    };
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Re-reads all four fields on every edit; any empty field disables the reset button.
            if (TextUtils.isEmpty(etPhone.getText())||
                    TextUtils.isEmpty(etAuth.getText())||
                    TextUtils.isEmpty(etPassword.getText())||
                    TextUtils.isEmpty(etSurePassword.getText())){
                btnResetPassword.setEnabled(false);
                btnResetPassword.setBackgroundResource(R.drawable.zhuce1);
            }else if (!etPassword.getText().toString().equals(etSurePassword.getText().toString())||
                    etPassword.getText().length()<6 || etPassword.getText().length()>15){
                // All fields are filled, but the passwords differ or the length is outside 6..15;
                // for example, matching "pass1" (5 characters) stays disabled, while matching
                // "pass12" enables the button.
                btnResetPassword.setEnabled(false);
                btnResetPassword.setBackgroundResource(R.drawable.zhuce1);
            }else {
                btnResetPassword.setEnabled(true);
                btnResetPassword.setBackgroundResource(R.drawable.btn_register);
            }
        }
    };
    View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tvGetAuth:
                    // Only the length is checked: exactly 11 characters are required before a code
                    // is requested.
                    if (etPhone.getText().length()!=11){
                        Toast.makeText(ResetPasswordActivity.this, "请输出正确的手机号码", Toast.LENGTH_SHORT).show();
                    }else {
                        //发送短信验证码接口
                        getAuth();
                        //60s后重新获取验证码，界面销毁后停止
                        tvGetAuth.setClickable(false);
                        // Sends 61 ticks, from 60 down to 0, one second apart; the final 0 makes
                        // tvGetAuth clickable again through handler.
                        new Thread(){
                            public void run() {
                                // Stops posting once the activity is destroyed.
                                for(int i = 60;i>=0 && !ResetPasswordActivity.this.isDestroyed();i--){
                                    //向handler发送消息
                                    try {
                                        Message message = handler.obtainMessage();
                                        //用于给handler传递数据，每条消息用自己的Bundle
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("i", i);
                                        message.setData(bundle);
                                        message.sendToTarget();
                                        sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }.start();

                    }
                    break;
                case R.id.btnResetPassword:
                    // Reached only while the watcher has the button enabled, so the fields hold
                    // matching passwords of valid length.
                    resetPassword();
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_reset_password);
        initView();
    }

    /**
     * Must follow setContentView so findViewById finds the views. It wires the watcher, toggles
     * and click listener to every field and control.
     */
    public void initView() {
    etPhone = (EditText) findViewById(R.id.etPhone);
    etAuth = (EditText) findViewById(R.id.etAuth);
    etPassword = (EditText) findViewById(R.id.etPassword);
    etSurePassword = (EditText) findViewById(R.id.etSurePassword);
        tvGetAuth = (TextView) findViewById(R.id.tvGetAuth);
    checkBox = (CheckBox) findViewById(R.id.cbPassword);
    checkBox2 = (CheckBox) findViewById(R.id.cbSurePassword);
    btnResetPassword = (Button) findViewById(R.id.btnResetPassword);

    etPhone.addTextChangedListener(watcher);
    etAuth.addTextChangedListener(watcher);
    etPassword.addTextChangedListener(watcher);
    etSurePassword.addTextChangedListener(watcher);
    checkBox.setOnCheckedChangeListener(occl);
    checkBox2.setOnCheckedChangeListener(occl);
    tvGetAuth.setOnClickListener(ocl);
        btnResetPassword.setOnClickListener(ocl);
}

    /**
     * Has a View parameter to fit the click-handler signature; it closes the screen.
     */
    public void onClick_back(View view) {
    this.finish();
}

    /**
     * Requests an SMS code for the typed phone number and reports with a toast whether sending
     * succeeded. The smsId is logged on success.
     */
    public void getAuth(){
        BmobSMS.requestSMSCode(this, etPhone.getText().toString(), "登录密码修改验证", new RequestSMSCodeListener() {
            @Override
            public void done(Integer smsId, BmobException e) {
                if (e==null){
                    Toast.makeText(ResetPasswordActivity.this, "验证码发送成功", 500).show();
                    Log.v("this","短信id："+smsId);
                }else {
                    Toast.makeText(ResetPasswordActivity.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the typed code and the new password. On success it shows a toast and finishes so the
     * user can log in with the new password; on failure the screen stays open and the error code
     * and message are logged.
     */
    public void resetPassword(){
        BmobUser.resetPasswordBySMSCode(this, etAuth.getText().toString(), etPassword.getText().toString(), new ResetPasswordByCodeListener() {
            @Override
            public void done(BmobException ex) {
                if(ex==null){
                    Toast.makeText(ResetPasswordActivity.this, "密码重置成功，请使用新的密码登录", Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    Toast.makeText(ResetPasswordActivity.this, "密码重置失败", Toast.LENGTH_SHORT).show();
                    Log.v("this","重置失败：code ="+ex.getErrorCode()+",msg = "+ex.getLocalizedMessage());
                }
            }
        });
    }

}
