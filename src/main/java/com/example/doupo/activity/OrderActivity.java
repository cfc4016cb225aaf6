/*
 * Switches one frame between finished and unfinished order lists using a radio group. The
 * unfinished list is added when the screen is created, and the finished list is added the first
 * time its tab is chosen. After that, tab changes only show one fragment and hide the other, found
 * by the tags "finish" and "nofinish", and firstChecked records which of the two stages applies.
 * Back navigates normally when the launching intent has extras; otherwise it needs two presses
 * within 2000 ms and then ends the process.
 */
package com.example.doupo.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.example.doupo.R;
import com.example.doupo.fragment.FinishFragment;
import com.example.doupo.fragment.NoFinishFragment;

/**
 * 订单界面
 *
 */
@SuppressLint("NewApi")  @TargetApi(11)
public class OrderActivity extends BaseActivity {

    RadioGroup raGroup;   //“已完成，未完成”单选按钮组
    FrameLayout frameLayout; //用于装载碎片
    FinishFragment finishFragment;  //已完成订单列表
    NoFinishFragment noFinishFragment; //未完成订单列表
    FragmentTransaction transaction;  //碎片事务对象，用于控制碎片相互间切换

    private long pressedTime=0; //短时间内双击退出
    /**
     * Stays true until the finished tab is first selected (or a restored finished fragment exists).
     * The finished fragment is added on that first selection and only shown after that.
     */
    boolean firstChecked=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_order);

        initView();
    }

    @SuppressLint("NewApi") @TargetApi(11)
    private void initView(){
        raGroup=(RadioGroup)findViewById(R.id.raGroupOrder);
        frameLayout=(FrameLayout)findViewById(R.id.frameLayout);

        //为RadioGroup设置回调
        raGroup.setOnCheckedChangeListener(occl);

        finishFragment=new FinishFragment();
        noFinishFragment=new NoFinishFragment();

        //重建（如转屏）时碎片管理器已恢复了原来的碎片，不再添加第二份
        firstChecked=getFragmentManager().findFragmentByTag("finish")==null;
        if(getFragmentManager().findFragmentByTag("nofinish")==null){
            //默认显示“未完成订单”选项卡
            //实例化事务变量
            transaction=getFragmentManager().beginTransaction();
            transaction.add(R.id.frameLayout, noFinishFragment, "nofinish");
            transaction.commit();
        }
    }

    @SuppressLint("NewApi")
	RadioGroup.OnCheckedChangeListener occl=new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void  onCheckedChanged(RadioGroup group, int checkedId) {
            switch(checkedId){
                case R.id.rabtnFinish:
                	//当为第一次显示“已完成订单”选项卡时，创建事务，并添加fragment，隐藏另一个显示的fragment
                    if(firstChecked){
                        transaction=getFragmentManager().beginTransaction();
                        transaction.add(R.id.frameLayout,
                        					finishFragment,"finish");
                        transaction.hide(getFragmentManager().findFragmentByTag("nofinish"));
                        transaction.commit();

                        firstChecked=false;
                    }else{ 
                    	//当不是第一次显示“已完成订单”选项卡时，创建新事务，隐藏另一个显示的fragment
                        transaction=getFragmentManager().beginTransaction();
                        // Looking up the "finish" tag here depends on the first branch having
                        // added that fragment, which firstChecked being false guarantees.
                        transaction.show(getFragmentManager().findFragmentByTag("finish"));
                        transaction.hide(getFragmentManager().findFragmentByTag("nofinish"));
                        transaction.commit();
                    }
                    break;
                case R.id.rabtnNoFinish:
                	//当不是第一次显示“未完成订单”选项卡时，创建新事务，隐藏另一个显示的fragment
                    if(!firstChecked){
                        transaction=getFragmentManager().beginTransaction();
                        transaction.show(getFragmentManager().findFragmentByTag("nofinish"));
                        transaction.hide(getFragmentManager().findFragmentByTag("finish"));
                        transaction.commit();
                    }
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
    	//启动该Activity的Intent可能带有附加数据，也可能没有
    	Bundle extras=getIntent().getExtras();
    	
    	if(extras != null){
    		//就按正常情况那样返回
    		super.onBackPressed();
    	}else{
    		//没有附加数据时，短时间内双击退出
    		long nowTime=System.currentTimeMillis();
        	// pressedTime starts at 0, so the first press always shows the toast. For example,
        	// after a press at time t, a press at t+1500 exits, while a press at t+2500 shows the
        	// toast again and restarts the window.
        	if(nowTime-pressedTime>2000){
        		Toast.makeText(OrderActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        		pressedTime=nowTime;
        	}else{
        		finish();
        		// The process is ended after finish, so no other activity is shown afterward.
        		System.exit(0);
        	}
    	}

    }
}
