/*
 * Shows the signed-in user's phone number, read from the current Bmob user under the key
 * mobilePhoneNumber, and routes taps to two actions. The back button closes this screen, and the
 * change-password button opens MeChangePassWordActivity on top of it.
 */
package com.example.doupo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.example.doupo.R;

/**
 * 账户管理界面
 */
public class MeManageActivity extends BaseActivity {
    TextView tvPhone;  //展示登录用户手机号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_me_manage);

        initView();
    }

    private void initView() {
        tvPhone= (TextView) findViewById(R.id.tvPhone);
        //获取登录用户的手机号
        tvPhone.setText(BmobUser.getObjectByKey(this, "mobilePhoneNumber").toString());
    }

    /**
     * Dispatches on the tapped view's id. Ids other than the two listed are ignored.
     */
    public void onClick(View view){
        switch(view.getId()){
            case R.id.imgbtn_back: //返回
                finish();
                break;
            case R.id.btnChangePassWord: //跳转到修改密码界面
                Intent intent=new Intent(MeManageActivity.this,MeChangePassWordActivity.class);
                startActivity(intent);
                break;
        }
    }

}
