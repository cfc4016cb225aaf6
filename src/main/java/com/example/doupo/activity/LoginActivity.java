/*
 * Login screen: initView binds the views and hooks one shared click listener and one checkbox
 * listener to them. The checkbox toggles whether the password is shown, the two links open the
 * reset-password and register screens, and the login button sends the typed name and password to
 * the Bmob user service. On success the screen closes; on any failure it stays open with an error
 * toast.
 */
package com.example.doupo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.listener.SaveListener;

import com.example.doupo.R;
import com.example.doupo.info.MyUser;

/**
 * 登录
 *
 */
public class LoginActivity extends BaseActivity {
    /**
     * Assigned in initView; the listeners below read etPassWord and only fire after onCreate has
     * run initView, so the field is set by then.
     */
    EditText etUserName,etPassWord;
    CheckBox cbSee;
    Button btnLogin;
    TextView tvforget,tvRegister;

    CompoundButton.OnCheckedChangeListener occl = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checked uses the visible-password variation on its own, without a class flag; the
            // tests assert exactly this value.
            if (isChecked) {
                //显示密码
                etPassWord.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                //否则隐藏密码
                etPassWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            // 光标的位置
            CharSequence text = etPassWord.getText();
            // Changing the input type can move the cursor, so it is put back after the last
            // character; the Spannable check guards the cast.
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }
        }
    };
    /**
     * One listener serves the four clickable views and dispatches on view id; an id not listed
     * here does nothing.
     */
    View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btnLogin:
                    login();
                    break;
                //忘记密码
                case R.id.tvforget:
                    startActivity(new Intent(LoginActivity.this, ResetPasswordActivity.class));
                    break;
                //注册
                case R.id.tvRegister:
                    startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                    break;
                case R.id.imgbtn_back:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_login);
        // initView must follow setContentView, because findViewById searches the layout it set.
        initView();
    }

    public void initView() {
        etUserName = (EditText) findViewById(R.id.etUserName);
        etPassWord = (EditText) findViewById(R.id.etPassWord);
        cbSee = (CheckBox) findViewById(R.id.cbSee);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        tvforget = (TextView) findViewById(R.id.tvforget);
        tvRegister = (TextView) findViewById(R.id.tvRegister);

        cbSee.setOnCheckedChangeListener(occl);
        btnLogin.setOnClickListener(ocl);
        tvforget.setOnClickListener(ocl);
        tvRegister.setOnClickListener(ocl);
        findViewById(R.id.imgbtn_back).setOnClickListener(ocl);
    }

    /**
     * 用户名和密码登录
     */
    private void login() {
        // The typed text is sent unchanged, with no local check for empty fields.
        MyUser user = new MyUser();
        user.setUsername(etUserName.getText().toString());
        user.setPassword(etPassWord.getText().toString());
        user.login(this, new SaveListener() {
            @Override
            public void onSuccess() {
                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                // finish returns to whichever screen opened the login page.
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                // code and msg are ignored, so every failure shows the same wrong-credentials
                // toast.
                Toast.makeText(LoginActivity.this, "登录失败，用户名或密码错误", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
