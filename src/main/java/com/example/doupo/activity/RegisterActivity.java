/*
 * Runs account sign-up: eight text fields, an SMS code sent through Bmob, and a notice overlay
 * shown first. A shared TextWatcher re-checks every field after each edit and enables the register
 * button only when none is empty and the two passwords match with 6 to 15 characters. Tapping
 * tvGetAuth requests a code and starts a background countdown thread that posts ticks to handler,
 * which updates the label on the main thread. Tapping register verifies the code; only on success
 * does register() sign the user up, then bindPhoneNum() and sendCoupon() both start against the
 * newly current user.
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
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.VerifySMSCodeListener;

import com.example.doupo.R;
import com.example.doupo.Tools.CommenTools;
import com.example.doupo.info.MyUser;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends BaseActivity{
    EditText etPhone,etAuth,etUserName,etPassword,etSurePassword,etIDnum,etEatery,etAdress;
    TextView tvGetAuth;
    CheckBox checkBox,checkBox2;
    Button btnRegister;
    /**
     * Coupon values used by sendCoupon(); it clears the list before adding, so a second call still
     * sends exactly three entries.
     */
    List<Integer> list = new ArrayList<>();

    /**
     * Built without a Looper argument, so it is tied to the thread that creates the activity, the
     * main thread, and handleMessage may safely touch tvGetAuth. It reads the countdown value
     * under key "i": any nonzero value shows the seconds left, and 0 restores the label and makes
     * it clickable again.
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
     * Shared by both password checkboxes; the view id picks which field to switch between visible
     * and masked input.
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
                    // Moves the cursor back to the end of the text after the input type change, so
                    // typing continues after the last character.
                    if (text1 instanceof Spannable) {
                        Spannable spanText = (Spannable) text1;
                        Selection.setSelection(spanText, text1.length());
                    }
                    break;
                // Same handling as above, for the confirm-password field.
                case R.id.cbSurePassword:
                    if (isChecked) {
                        etSurePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        //否则隐藏密码
                        etSurePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    // 光标的位置
                    CharSequence text2 = etSurePassword.getText();
                    if (text2 instanceof Spannable) {
                        Spannable spanText = (Spannable) text2;
                        Selection.setSelection(spanText, text2.length());
                    }
                    break;
            }
        }
    };
    /**
     * Only afterTextChanged does work, because the decision depends on the state of all fields,
     * not on what changed in one of them.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The Editable s is ignored; all eight fields are re-read on every edit of any field,
            // so the button state always reflects the whole form.
            if (TextUtils.isEmpty(etPhone.getText())||
                    TextUtils.isEmpty(etAuth.getText())||
                    TextUtils.isEmpty(etUserName.getText())||
                    TextUtils.isEmpty(etPassword.getText())||
                    TextUtils.isEmpty(etSurePassword.getText())||
                    TextUtils.isEmpty(etIDnum.getText())||
                    TextUtils.isEmpty(etEatery.getText())||
                    TextUtils.isEmpty(etAdress.getText())){
                btnRegister.setEnabled(false);
                btnRegister.setBackgroundResource(R.drawable.zhuce1);
            }else if (!etPassword.getText().toString().equals(etSurePassword.getText().toString())||
                            etPassword.getText().length()<6 || etPassword.getText().length()>15){
                // Reached when all fields are filled but the passwords differ or the length is
                // outside 6..15. For example, "abc12" (5 characters) keeps the button disabled,
                // while "abc123" in both fields enables it.
                btnRegister.setEnabled(false);
                btnRegister.setBackgroundResource(R.drawable.zhuce1);
            }else {
                btnRegister.setEnabled(true);
                btnRegister.setBackgroundResource(R.drawable.btn_register);
            }
        }
    };
    View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tvGetAuth:
                    // Only the length is checked: the phone text must be exactly 11 characters
                    // before a code is requested.
                    if (etPhone.getText().length()!=11){
                        Toast.makeText(RegisterActivity.this, "请输出正确的手机号码", Toast.LENGTH_SHORT).show();
                    }else {
                        //发送短信验证码接口
                        BmobSMS.requestSMSCode(RegisterActivity.this,etPhone.getText().toString(),"手机号码验证",new RequestSMSCodeListener() {
                            @Override
                            public void done(Integer smsId, BmobException ex) {
                                if(ex==null){//验证码发送成功
                                    CommenTools.ShowToast(RegisterActivity.this, "验证码发送成功");
                                    Log.v("this","短信id："+smsId);//用于查询本次短信发送详情
                                }else {
                                    CommenTools.ShowToast(RegisterActivity.this, "验证码发送失败");
                                }
                            }
                        });

                        //60s后重新获取验证码，界面销毁后停止
                        tvGetAuth.setClickable(false);
                        // Counts i from 60 down to 0 inclusive, posting 61 messages about one
                        // second apart, so the label returns to its normal text about 60 seconds
                        // later.
                        new Thread(){
                            public void run() {
                                // The loop stops early once the activity is destroyed, so no
                                // further messages are posted to a screen that no longer exists.
                                for(int i = 60;i>=0 && !RegisterActivity.this.isDestroyed();i--){
                                    //向handler发送消息
                                    try {
                                        Message message = handler.obtainMessage();
                                        //用于给handler传递数据，每条消息用自己的Bundle
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("i", i);
                                        message.setData(bundle);
                                        message.sendToTarget();
                                        // The sleep follows the send, so the first value, 60, is
                                        // shown at once, before any delay.
                                        sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }.start();
                    }
                    break;
                case R.id.btnRegister:
                    // The button only becomes clickable through the watcher's checks. The code is
                    // verified against the typed phone number, and register() runs only in the
                    // success callback, so no account is created without a valid code.
                    BmobSMS.verifySmsCode(RegisterActivity.this,etPhone.getText().toString(), etAuth.getText().toString(), new VerifySMSCodeListener() {
                        @Override
                        public void done(BmobException ex) {
                            if(ex==null){
                                Log.v("this","验证通过");
                                register();
                            }else{
                                Toast.makeText(RegisterActivity.this, "验证码验证失败,\n请获取新的验证码验证", Toast.LENGTH_SHORT).show();
                                Log.v("this","验证码验证失败：code ="+ex.getErrorCode()+",msg = "+ex.getLocalizedMessage());
                            }
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Overlay view found in initView(); startNotice() depends on it, so initView() must run first.
     */
    View notice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_register);
        initView();
        // Runs after initView(), because notice is null until then.
        startNotice();
    }

    /**
     * Must be called after setContentView, because findViewById searches the inflated layout and
     * would return null before it.
     */
    public void initView() {
        etPhone = (EditText) findViewById(R.id.etPhone);
        etAuth = (EditText) findViewById(R.id.etAuth);
        etUserName = (EditText) findViewById(R.id.etUserName);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etSurePassword = (EditText) findViewById(R.id.etSurePassword);
        etIDnum = (EditText) findViewById(R.id.etIDnum);
        etEatery = (EditText) findViewById(R.id.etEatery);
        etAdress = (EditText) findViewById(R.id.etAdress);
        tvGetAuth = (TextView) findViewById(R.id.tvGetAuth);
        checkBox = (CheckBox) findViewById(R.id.cbPassword);
        checkBox2 = (CheckBox) findViewById(R.id.cbSurePassword);
        btnRegister = (Button) findViewById(R.id.btnRegister);

        // The same watcher is attached to all eight fields, so editing any one of them
        // re-evaluates the register button.
        etPhone.addTextChangedListener(watcher);
        etAuth.addTextChangedListener(watcher);
        etUserName.addTextChangedListener(watcher);
        etPassword.addTextChangedListener(watcher);
        etSurePassword.addTextChangedListener(watcher);
        etIDnum.addTextChangedListener(watcher);
        etEatery.addTextChangedListener(watcher);
        etAdress.addTextChangedListener(watcher);
        checkBox.setOnCheckedChangeListener(occl);
        checkBox2.setOnCheckedChangeListener(occl);
        tvGetAuth.setOnClickListener(ocl);
        btnRegister.setOnClickListener(ocl);

        notice = findViewById(R.id.notice);
    }

    /**
     * Takes a View so it matches the click-handler signature; it simply closes this screen.
     */
    public void onClick_back(View view) {
        this.finish();
    }

    /**
     * Builds the new user from the form fields; the phone number is not set here but is written
     * afterwards by bindPhoneNum(). On failure the server message is shown and the screen stays
     * open for another try.
     */
    private void register() {
        MyUser bu = new MyUser();
        bu.setUsername(etUserName.getText().toString());
        bu.setIDnum(etIDnum.getText().toString());
        bu.setEatery(etEatery.getText().toString());
        bu.setAdress(etAdress.getText().toString());
        bu.setPassword(etPassword.getText().toString());
        bu.signUp(this, new SaveListener() {
            @Override
            public void onSuccess() {
                Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                // bindPhoneNum() and sendCoupon() are started one after the other without waiting
                // for each other's result.
                bindPhoneNum();
                sendCoupon();
            }

            @Override
            public void onFailure(int code, String msg) {
                Toast.makeText(RegisterActivity.this, "注册失败："+msg, Toast.LENGTH_SHORT).show();
                Log.v("this","注册失败："+msg);
            }
        });
    }
    /**
     * Writes the typed phone number onto the just-registered user, marked as verified, through a
     * partial update of the current user's record. The screen is closed both on success and on
     * failure.
     */
    public void bindPhoneNum(){
        final BmobUser user = new BmobUser();
        // Takes the object id from the locally stored current-user data that sign-up left behind.
        user.setObjectId((String) BmobUser.getObjectByKey(this,"objectId"));
        user.setMobilePhoneNumber(etPhone.getText().toString());// 设置手机号码（必填）
        user.setMobilePhoneNumberVerified(true);// 设置手机号码是否已验证
        BmobUser cur =  BmobUser.getCurrentUser(this,BmobUser.class); //获取当前用户信息
        user.update(this, cur.getObjectId(), new UpdateListener() {
            @Override
            public void onSuccess() {
                RegisterActivity.this.finish();
            }
            @Override
            public void onFailure(int code, String msg) {
                //不再重试：账号已注册，提示用户后关闭注册页，手机号可在"我的餐厅"中绑定
                Toast.makeText(RegisterActivity.this, "手机号码绑定失败，请在我的餐厅中重新绑定", Toast.LENGTH_SHORT).show();
                Log.v("this","手机号码绑定失败："+code+"-"+msg);
                RegisterActivity.this.finish();
            }
        });
    }


    /**
     * 发放优惠券
     */
    private void sendCoupon() {
        // Gives the new user a coupon list of 10, 20 and 50 through a partial update of the
        // current user. Success is silent; failure only shows a toast.
        list.clear();
        list.add(10);
        list.add(20);
        list.add(50);
        MyUser newUser = new MyUser();
        newUser.setCoupon(list);
        newUser.update(this, BmobUser.getCurrentUser(this).getObjectId(), new UpdateListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(int i, String s) {
                Toast.makeText(RegisterActivity.this, "优惠券发放失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Shows the notice overlay on every creation of this screen, before the form can be used.
     */
    private void startNotice() {
        notice.setVisibility(View.VISIBLE);
    }

    /**
     * Works in two steps: agree_bt reveals continue_bt, and continue_bt hides the overlay. Any
     * other view id does nothing.
     */
    public void notice(View v) {
        if (v.getId() == R.id.agree_bt) {
            Button button = (Button) findViewById(R.id.continue_bt);
            button.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.continue_bt) {
            notice.setVisibility(View.GONE);
        }
    }
}
