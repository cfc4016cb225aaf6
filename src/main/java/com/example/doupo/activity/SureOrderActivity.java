/*
 * Confirms a shopping-cart order. At creation it copies the cart's rows with a non-"0" quantity
 * into parallel string lists and shows the logged-in user's details, and an overlay lets the user
 * attach extra goods, which are kept as one Gson string. Confirming zeroes the whole cart on the
 * server, builds the order, then looks up the user's orders with flag "2"; if there are none, the
 * order is saved at once. Otherwise a background thread reads a web server's Date header, and the
 * first found order with an end time decides, by whole hours elapsed, whether the order may be
 * saved. The steps hand off through one main-thread Handler keyed by message codes 0 to 3, and
 * once the zeroing has succeeded each failed path writes the ordered quantities back.
 */
package com.example.doupo.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobPushManager;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.example.doupo.JsonEntity.AttachItem;
import com.example.doupo.JsonEntity.RootClass;
import com.example.doupo.R;
import com.example.doupo.info.MyUser;
import com.example.doupo.info.order;
import com.example.doupo.info.shoppingCar;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
   提交订单页：
   上方添加商品布局 点击后显示布局弹出框 确定按钮后将添加的商品显示到 line中
   每条数据后边出现X号点击后删除布局并相应删除jsonobj
   最后用户点击提交订单后往表order中上传数据
 */
public class SureOrderActivity extends BaseActivity {

    /**
     * Overlay holding the four add-goods inputs. The attach button shows it, and the red exit
     * button or a valid add hides it.
     */
    private RelativeLayout rl_addGoodsLayer;

    private ImageButton ib_attachGoods;
    private ImageButton ib_exitRed;

    private Button btnSureUp;
    private Button bt_sureAttach;

    private LinearLayout ll_attachItem;

    private EditText ed_name;
    private EditText ed_num;
    private EditText ed_unit;
    private EditText ed_format;

    TextView  tvOrderNum;
    TextView  tvEathouseName;
    TextView  tvAdress;
    TextView  tvPhone;
    TextView  tvPerson;
    TextView  tvTime;

    EditText  etMessage;

    RadioGroup raGroupTime;

    /**
     * Both are created lazily by the first attached item. rootClass is what gets serialized into
     * str_jsonAttach, and rootClassList is the raw list that items are appended to and removed
     * from.
     */
    private RootClass rootClass;
    private List rootClassList ;

    String date;
    ProgressDialog dialog ;
    String orderNum ;
    String eathouseName ;
    String adress ;
    String phone ;
    String person ;
    String message;
    BmobPushManager bmobPushManager;
    /**
     * sureOrder builds mOrder before searchOrder runs, and the handler saves it later. The time
     * thread writes netTime before it posts message 3.
     */
    order mOrder;
    Handler handler ;
    String netTime;
    /**
     * These five lists are filled from orderList in one loop in onCreate, so index i in each
     * belongs to orderList's row i. restoreShoppingCar relies on that pairing for buyQuantityList.
     */
    List<String> standardList = new ArrayList<String>();
    List<String> unitPriceList = new ArrayList<String>();
    List<String> unitList = new ArrayList<String>();
    List<String> buyQuantityList = new ArrayList<String>();
    List<String> goodsNameList = new ArrayList<String>();
    /**
     * orderList holds the cart rows that are ordered, deleteList the positions to drop, and
     * momentList is scratch space reused by each submit.
     */
    List<shoppingCar> orderList = new ArrayList<shoppingCar>();
    List<Integer> deleteList = new ArrayList<Integer>();
    List<shoppingCar> momentList = new ArrayList<shoppingCar>();

    /**
     * Stays empty until an item is attached. After that it is the Gson form of rootClass, rebuilt
     * after every add or remove and stored as the order's attach-goods field.
     */
    private String str_jsonAttach = "";

    /**
     * The quantities are captured here, before any user action, so they survive
     * upOrderAndShoppingCar zeroing the cart later. The Handler is created on the main thread and
     * runs its callback there, which lets the time thread in requestNetTime post results to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_sureorder);
        initView();
        //向server一方上传
        orderList.addAll(ShoppingCarActivity.list);
        //0-数量的不上传
        for (int i = orderList.size() -1; i >= 0; i--) {
            shoppingCar mShoppingCar =  orderList.get(i);
            String buyNum = mShoppingCar.getBuyQuantity();
            // Only the exact string "0" is dropped. Any other text, such as "00", stays in the
            // order.
            if(buyNum.equals("0")){
                deleteList.add(i);
            }
        }
        // Positions were collected from the end backwards, so higher ones are removed first and
        // earlier ones stay valid. For quantities [0, 2, 0], deleteList is [2, 0], and removing 2
        // then 0 leaves only the middle row. Because deleteNum is an int, remove(int) removes by
        // position.
        for (int i = 0; i < deleteList.size(); i++) {
            int deleteNum = deleteList.get(i);
            orderList.remove(deleteNum);
        }
        //网订单数据保存到数组中
        for(shoppingCar mShoppingCar : orderList ){
            standardList.add(mShoppingCar.getStandard());
            unitPriceList.add(mShoppingCar.getUnitPrice());
            unitList.add(mShoppingCar.getUnit());
            buyQuantityList.add(mShoppingCar.getBuyQuantity());
            goodsNameList.add(mShoppingCar.getGoodsName());
        }
        //初始化推送管理
        bmobPushManager = new BmobPushManager(this);
        // Code 0 means no flag "2" orders were found, so the order is saved directly. Code 1
        // carries the found orders and starts the time lookup. Code 2 means the time could not be
        // read. Code 3 carries the same orders back once netTime is set.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(msg.what == 0){
                    // On success a push is sent to everyone and the page closes. On failure the
                    // zeroed cart quantities are written back.
                    mOrder.save(SureOrderActivity.this, new SaveListener() {
                        @Override
                        public void onSuccess() {
                            Toast.makeText(SureOrderActivity.this,"订单提交成功",Toast.LENGTH_SHORT).show();
                            bmobPushManager.pushMessageAll("newOder");
                            finish();
                        }

                        @Override
                        public void onFailure(int arg0, String arg1) {
                            Toast.makeText(SureOrderActivity.this,"提交订单失败，请重试",Toast.LENGTH_SHORT).show();
                            restoreShoppingCar();
                        }
                    });
                }else if (msg.what == 1){
                    requestNetTime(msg.obj);
                }else if(msg.what == 2){
                    Toast.makeText(SureOrderActivity.this,"请检查网络...",Toast.LENGTH_SHORT).show();
                    restoreShoppingCar();
                }else if (msg.what == 3){
                    // A false result leaves the order unsaved, puts the cart back and opens the
                    // notice dialog. This includes the case where no found order has an end time.
                    boolean status = checkOder((List) msg.obj,netTime);
                    if(status){
                        mOrder.save(SureOrderActivity.this, new SaveListener() {
                            @Override
                            public void onSuccess() {
                                Toast.makeText(SureOrderActivity.this,"订单提交成功",Toast.LENGTH_SHORT).show();
                                bmobPushManager.pushMessageAll("newOder");
                                finish();
                            }

                            @Override
                            public void onFailure(int arg0, String arg1) {
                                Toast.makeText(SureOrderActivity.this,"提交订单失败，请重试",Toast.LENGTH_SHORT).show();
                                restoreShoppingCar();
                            }
                        });
                    }else{
                        restoreShoppingCar();
                        startDialog();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Binds the views and wires the add-goods overlay. It also fills the header with the order
     * number, today's date and fields read from the logged-in user.
     */
    private void initView() {

        rl_addGoodsLayer = (RelativeLayout) findViewById(R.id.rl_addGoodsLayer);
        ib_attachGoods = (ImageButton) findViewById(R.id.ib_attachGoods);
        ll_attachItem = (LinearLayout) findViewById(R.id.ll_attachItem);
        ib_exitRed  = (ImageButton) findViewById(R.id.ib_exitRed);
        btnSureUp = (Button)findViewById(R.id.btnSureUp);

        bt_sureAttach = (Button)findViewById(R.id.bt_sureAttach);

        ed_name = (EditText)findViewById(R.id.ed_name);
        ed_num = (EditText)findViewById(R.id.ed_num);
        ed_unit= (EditText)findViewById(R.id.ed_unit);
        ed_format = (EditText)findViewById(R.id.ed_format);

        // Each input is kept to one line that scrolls sideways instead of wrapping.
        ed_name.setMaxLines(1);
        ed_name.setHorizontallyScrolling(true);
        ed_num.setMaxLines(1);
        ed_num.setHorizontallyScrolling(true);
        ed_unit.setMaxLines(1);
        ed_unit.setHorizontallyScrolling(true);
        ed_format.setMaxLines(1);
        ed_format.setHorizontallyScrolling(true);

        //弹出添加商品页面和关闭按钮的点击事件
        ib_attachGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A clickable overlay consumes taps instead of passing them to views beneath it.
                // The inputs are cleared so each item starts blank.
                rl_addGoodsLayer.setClickable(true);

                ed_name.setText("");
                ed_num.setText("");
                ed_unit.setText("");
                ed_format.setText("");

                rl_addGoodsLayer.setVisibility(View.VISIBLE);
            }
        });
        ib_exitRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_addGoodsLayer.setVisibility(View.GONE);
            }
        });

        //添加数量到layout pop跟ui
        bt_sureAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String name = ed_name.getText().toString();
                String num = ed_num.getText().toString();
                String unit = ed_unit.getText().toString();
                String format = ed_format.getText().toString();
                // Only the quantity is validated, so name, unit and format may be empty. An
                // invalid quantity leaves the overlay open with its text.
                boolean resultStaus = failoverNum(num);
                if(resultStaus){
                    final AttachItem attachItem = new AttachItem();
                    attachItem.setName(name);
                    attachItem.setNum(num);
                    attachItem.setFormat(format);
                    attachItem.setUnit(unit);
                    // The item is recorded before its row is built. The row's X listener captures
                    // this same AttachItem instance, so removal targets exactly this entry.
                    addToObjAndreFreshJstr(attachItem);
                    //创建动态view是否删除
                    final RelativeLayout relativeLayout = new RelativeLayout(SureOrderActivity.this);
                    //设置relativelayout宽高 其margin
                    LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,70);
                    layoutParams3.bottomMargin = 5;
                    relativeLayout.setLayoutParams(layoutParams3);

                    ImageView imageView = new ImageView(SureOrderActivity.this);
                    imageView.setImageResource(R.drawable.remove_);
                    // The icon's 60 and the row's height of 70 are raw pixels, not dp.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(60, 60);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE );
                    lp.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);

                    imageView.setLayoutParams(lp);
                    imageView.setClickable(true);
                    //为右侧的X添加点击事件
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //删除当前layout移除json中数据
                            ll_attachItem.removeView(relativeLayout);
                            removeToObjAndreFreshJstr(attachItem);
                        }
                    });
                    relativeLayout.addView(imageView);
                    //创建ittextview内部显示
                    TextView textView = new TextView(SureOrderActivity.this);
                    textView.setBackgroundColor(getResources().getColor(R.color.rabtn_textcolor_checked));
                    // The row joins the four inputs with '|'. For example, name rice, quantity 2,
                    // unit bag and format 5kg show as rice|2|bag|5kg.
                    textView.setText(name + "|" + num +"|"+unit+"|"+format);
                    Log.e("-----------","json为:"+str_jsonAttach);

                    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE );
                    lp2.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);

                    textView.setLayoutParams(lp2);
                    relativeLayout.addView(textView);

                    ll_attachItem.addView(relativeLayout);

                    rl_addGoodsLayer.setVisibility(View.GONE);
                }else{
                    Toast.makeText(SureOrderActivity.this, "数量输入不合法请重输",Toast.LENGTH_SHORT).show();
                }
            }
        });
        tvOrderNum = (TextView)findViewById(R.id.tvOrderNum);
        tvEathouseName = (TextView)findViewById(R.id.tvEathouseName);
        tvAdress = (TextView)findViewById(R.id.tvAdress);
        tvPhone = (TextView)findViewById(R.id.tvPhone);
        tvPerson = (TextView)findViewById(R.id.tvPerson);
        tvTime = (TextView)findViewById(R.id.tvTime);

        raGroupTime = (RadioGroup)findViewById(R.id.raGroupTime);

        etMessage = (EditText)findViewById(R.id.etMessage);

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyMMddHHmmss");

        date = sdf1.format(new java.util.Date());
        // The order number is the user's objectId followed by the 12-digit yyMMddHHmmss time. It
        // is fixed once when the page opens, so every submit from this page reuses it.
        orderNum = (String)BmobUser.getObjectByKey(this,"objectId")+sdf2.format(new java.util.Date());
        // These values are read by key from the locally stored logged-in user and shown as they
        // are.
        eathouseName = (String)BmobUser.getObjectByKey(this,"eatery");
        adress = (String)BmobUser.getObjectByKey(this,"adress");
        phone = (String)BmobUser.getObjectByKey(this,"mobilePhoneNumber");
        person = (String)BmobUser.getObjectByKey(this,"username");

        tvOrderNum.setText(orderNum);
        tvEathouseName.setText(eathouseName);
        tvAdress.setText(adress);
        tvPhone.setText(phone);
        tvPerson.setText(person);
        tvTime.setText(date);

    }

    /**
     * Dispatches by view id. The back button closes the page, the date text opens a picker that
     * starts at today, and the submit button asks for confirmation before anything is uploaded.
     */
    public void onClick(View view){
        switch (view.getId()) {
            // 点击回退按钮
            case R.id.imgbtn_back:
                finish();
                break;
            case R.id.tvTime:
                /*点击事件*/
                //创建处理事件的类，并注册
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy");
                SimpleDateFormat sdf2 = new SimpleDateFormat("MM");
                SimpleDateFormat sdf3 = new SimpleDateFormat("dd");

                String year = sdf1.format(new java.util.Date());
                String month = sdf2.format(new java.util.Date());
                String day = sdf3.format(new java.util.Date());
                Log.v("this",month);
                // DatePickerDialog takes int fields with a zero-based month, so the month string
                // "03" is passed as 2.
                new DatePickerDialog(this, new dateChooseListener(), Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day)).show();//月份要减一

                break;
            case R.id.btnSureUp:
                // This local dialog shadows the ProgressDialog field, which stays the one the
                // upload callbacks dismiss.
                Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                //创建一个打气筒对象
                LayoutInflater inflater = LayoutInflater.from(this);
                //打气成一个 view对象
                View v =  inflater.inflate(R.layout.custom_dialog, new ViewGroup(this) {
                    // This throwaway parent is passed only so inflate applies the layout root's
                    // layout parameters. With attachToRoot false, the view is not added to it.
                    @Override
                    protected void onLayout(boolean changed, int l, int t, int r, int b) {
                    }
                }, false);

                dialog.setContentView(v);

                //注册到dialog界面txt。
                TextView content = (TextView)dialog.findViewById(R.id.content);
                content.setText("确认提交后此订单若开始配送您将不能修改细节，是否确认提交？");

                TextView text =  (TextView)dialog.findViewById(R.id.text);
                TextView text2 =  (TextView)dialog.findViewById(R.id.text2);

                text.setText("否");
                text2.setText("是");

                // listenText starts the upload only when the second label reads 是.
                listenText(text,text2,dialog);

                dialog.show();

                //同过内容view一样操作
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                // The shown dialog's window is resized to 650 by 500 pixels.
                params.width = 650;
                params.height = 500;
                dialog.getWindow().setAttributes(params);

                break;
            default:
                break;
        }
    }

    /**
     * Writes the picked date back to tvTime as year/month/day without zero padding, so the
     * picker's month 2 appears as 3. sureOrder later appends the checked time-slot label to this
     * text.
     */
    private class dateChooseListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            tvTime.setText(year + "/" +(monthOfYear + 1) + "/" + dayOfMonth );
        }
    }

    /**
     * Every cart item, not just the ordered ones, is reset to "0" and batch-updated before the
     * order is built. The order still carries the real quantities because onCreate copied them
     * into the string lists before this reset. The order is saved only if the batch update
     * succeeds; if it is then not saved, restoreShoppingCar puts the quantities back.
     */
    private void upOrderAndShoppingCar() {

        //购物车数量清零后批量更新
        showProgressDialog();
        momentList.clear(); //再次提交时不留上次的行
        // Every cart row is zeroed, including rows left out of the order. ShoppingCarActivity.list
        // is refilled with the same objects, so its size and order do not change.
        for(shoppingCar mShoppingCar : ShoppingCarActivity.list ){
            mShoppingCar.setBuyQuantity("0");
            momentList.add(mShoppingCar);
        }
        ShoppingCarActivity.list.clear();
        ShoppingCarActivity.list.addAll(momentList);
        // updateBatch takes a List<BmobObject>, so the rows are copied into one.
        List<BmobObject> updateList = new ArrayList<BmobObject>();
        for(shoppingCar sc : ShoppingCarActivity.list ){
            updateList.add(sc);
        }
        new BmobObject().updateBatch(SureOrderActivity.this, updateList, new UpdateListener() {
            @Override
            public void onSuccess() {
                sureOrder();

            }
            @Override
            public void onFailure(int arg0, String arg1) {
                Toast.makeText(SureOrderActivity.this, "提交订单失败，请重试",Toast.LENGTH_SHORT).show();
                // The order is only built once the batch update succeeds. Here nothing is saved,
                // and the page stays open for another try.
                dialog.dismiss();
            }
        });
    }

    /**
     * The cart was zeroed on the server before the order was saved. When the order is not saved,
     * this puts the ordered quantities back (orderList holds the cart's own rows, buyQuantityList
     * their quantities from onCreate).
     */
    private void restoreShoppingCar() {
        List<BmobObject> restoreList = new ArrayList<BmobObject>();
        // Index i pairs orderList with buyQuantityList because onCreate filled both together. Rows
        // dropped for a "0" quantity stay at zero on the server.
        for (int i = 0; i < orderList.size(); i++) {
            orderList.get(i).setBuyQuantity(buyQuantityList.get(i));
            restoreList.add(orderList.get(i));
        }
        // A successful restore is silent, and only a failed one is reported.
        new BmobObject().updateBatch(SureOrderActivity.this, restoreList, new UpdateListener() {
            @Override
            public void onSuccess() {
            }
            @Override
            public void onFailure(int arg0, String arg1) {
                Toast.makeText(SureOrderActivity.this, "购物车数量恢复失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Must run before searchOrder because the handler's save uses mOrder. It looks up the checked
     * time-slot button and uses its label. The same quantity list is set as both ordered and
     * delivery quantities, the new order gets flag "0", and the note comes from the confirm click.
     */
    private void sureOrder() {
        Log.e("------","上传订单");
        RadioButton rabtn = (RadioButton) findViewById(raGroupTime.getCheckedRadioButtonId());

        MyUser user = BmobUser.getCurrentUser(this, MyUser.class);
        mOrder = new order();
        //向 order表中上传数据
        mOrder.setUser(user);
        mOrder.setStandard(standardList);
        mOrder.setBuyQuantity(buyQuantityList);
        mOrder.setDeliveryNum(buyQuantityList);
        mOrder.setUnitPrice(unitPriceList);
        mOrder.setUnit(unitList);
        mOrder.setGoodsName(goodsNameList);
        mOrder.setMessage(message);

        // The delivery time is the date text followed directly by the slot label, with no
        // separator.
        mOrder.setDeliveryTime(tvTime.getText().toString() + rabtn.getText().toString());
        mOrder.setOrderNumber(orderNum);
        mOrder.setFlag("0");
        Log.e("-----------","上传的json" + str_jsonAttach);
        mOrder.setAttachGoods(str_jsonAttach);
        searchOrder();
    }

    /**
     * Each call assigns a new ProgressDialog to the field. Its layout is set after show() so it
     * replaces the content the dialog installs when first shown.
     */
    private void showProgressDialog() {
        dialog = new ProgressDialog(this,R.style.dialog);
        dialog.show();
        Window wd = dialog.getWindow();
        //设置透明度 值在 0.0（完全透明） 和 1.0（完全不透明） 之间
        WindowManager.LayoutParams lp = wd.getAttributes();
        // An alpha of 1 keeps the window fully opaque.
        lp.alpha = 1f;
        wd.setAttributes(lp);
        dialog.setContentView(R.layout.progressdialog);
    }

    /**
     * Scans the found orders in query order and stops at the first one with a non-empty end time,
     * which alone decides. For orders [no end time, end time E], only E is checked by countN. If
     * no order has an end time, the method returns false.
     */
    private boolean checkOder(List arrayList, String netTime) {
        boolean inTime = false;
        List<order> list = new ArrayList<order>();
        list.clear();
        list.addAll(arrayList);
        for (order ord : list) {
            String deliveryEndTime = ord.getDeliveryEndTime();
            if(!(deliveryEndTime == null || deliveryEndTime.equals(""))){
                Log.e("--------","此订单配送完成时间"+deliveryEndTime);
                if (countN(netTime,deliveryEndTime)) {
                    inTime = true;
                }
                break;
            }
        }
        return inTime;
    }

    /**
     * Looks up the current user's orders with flag "2". A non-empty result goes to the handler as
     * message 1 for the time check, and an empty or null one as message 0 for a direct save. A
     * failed query restores the cart, and every branch dismisses the progress dialog.
     */
    private void searchOrder() {
        BmobQuery<order> query = new BmobQuery<order>();
        MyUser user = MyUser.getCurrentUser(this, MyUser.class);
        query.addWhereEqualTo("user", user);
        query.addWhereEqualTo("flag","2");
        query.findObjects(SureOrderActivity.this, new FindListener<order>() {

            @Override
            public void onSuccess(List<order> arg0) {
                if (arg0 != null && (arg0.size() != 0)) {
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = arg0;
                    Log.e("---------", "" + arg0.size());
                    handler.sendMessage(message);
                    dialog.dismiss();
                    return;
                } else {
                    handler.sendEmptyMessage(0);
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(int arg0, String arg1) {
                Toast.makeText(SureOrderActivity.this, "收索配送完成订单失败！请重试", Toast.LENGTH_SHORT).show();
                restoreShoppingCar();
                dialog.dismiss();
            }
        });
    }

    /**
     * Runs on a new thread because Android forbids network calls on the main thread. It touches no
     * views and reports back only through the handler. Each failure sets netTime to null and posts
     * 2, and success posts 3 with obj passed through unchanged.
     */
    private void requestNetTime(final Object obj) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL url = null;//取得资源对象
                try {
                    url = new URL("http://www.baidu.com");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    netTime = null;
                    handler.sendEmptyMessage(2);
                    return;
                }
                URLConnection uc = null;//生成连接对象
                try {
                    uc = url.openConnection();
                    uc.connect(); //发出连接
                } catch (IOException e) {
                    e.printStackTrace();
                    netTime = null;
                    handler.sendEmptyMessage(2);
                    return;
                }
                // getDate is the response's Date header in milliseconds since the epoch. It is 0
                // when the header is absent or the response could not be read: no time, no check.
                long time = uc.getDate(); //取得网站日期时间
                ((HttpURLConnection) uc).disconnect(); //取得日期后断开连接
                if (time == 0) {
                    netTime = null;
                    handler.sendEmptyMessage(2);
                    return;
                }
                Date date = new Date(time);
                final DateFormat df = new SimpleDateFormat("yyyy年M月d日 HH:mm:ss");
                Log.e("----------", "网络时间是: " + df.format(date));
                // The device's default time zone is used here. netTime is set before message 3 is
                // posted, so checkOder in the handler reads this value.
                netTime = df.format(date);
                Message message = Message.obtain();
                message.what = 3;
                message.obj = obj;
                handler.sendMessage(message);
            }
        }).start();
    }

    //按年、月、日、小时比较网络时间与配送完成时间
    private boolean countN(String netTime, String deliveryEndTime) {
        boolean inTime = true;
        int yearD = 0;
        int monthD = 0;
        int dayD = 0;
        int hourD = 0;
        // Both strings must split on 年, 月 and 日 into year, month, day and then a time part. The
        // time part's text before the first ':' must parse as an int, or parseInt throws
        // NumberFormatException. netTime is formatted as "yyyy年M月d日 HH:mm:ss" whatever the device
        // locale. The loop reads as many parts as netTime has, so deliveryEndTime needs at least
        // as many.
        String[] deliveryEndTimeAry = deliveryEndTime.split("年|月|日");
        String[] netTimeAry = netTime.split("年|月|日");
        // For a netTime ending in 日 14:30:00, the split yields year, month, day and " 14:30:00".
        // After trimming, dealHour turns the last part into 14.
        for(int i = 0;i<netTimeAry.length; i++){
            if(i == 0){
                yearD = Integer.parseInt(netTimeAry[i].trim()) - Integer.parseInt(deliveryEndTimeAry[i].trim()) ;
            }else if( i == 1){
                monthD = Integer.parseInt(netTimeAry[i].trim()) - Integer.parseInt(deliveryEndTimeAry[i].trim()) ;
            }else if ( i == 2 ){
                dayD = Integer.parseInt(netTimeAry[i].trim()) - Integer.parseInt(deliveryEndTimeAry[i].trim()) ;
            }else if ( i == 3 ){
                hourD = dealHour(netTimeAry[i].trim()) - dealHour(deliveryEndTimeAry[i].trim()) ;
            }
        }
        // Each difference alone misjudges a delivery a few hours ago across midnight, a month end
        // or a year end, so the elapsed whole hours between the two times are compared instead.
        try {
            // parse reads only the leading year-to-hour text and ignores the trailing :mm:ss, so
            // minutes are dropped before subtracting. 10:59 against 09:01 on the same day gives 1,
            // and 01:00 against 23:00 the day before gives 2. Dividing by 3,600,000 ms per hour
            // truncates.
            SimpleDateFormat hourFormat = new SimpleDateFormat("yyyy年M月d日H");
            hourD = (int) ((hourFormat.parse(netTime).getTime() - hourFormat.parse(deliveryEndTime).getTime()) / 3600000);
            yearD = 0;
            monthD = 0;
            dayD = 0;
        } catch (ParseException e) {
            // If either string fails to parse, the loop's field differences are kept, and
            // countTotalD tests each one on its own.
            e.printStackTrace();
        }
        boolean countTotalD = countTotalD(yearD,monthD,dayD,hourD);
        if(!countTotalD){
            inTime = false;
        }
        return inTime;
    }

    /**
     * Expects a trimmed time part and takes the number before its first ':', so "14:30:00" gives
     * 14.
     */
    private int dealHour(String time) {
        return Integer.parseInt(time.split(":")[0]);
    }

    /**
     * With the hour gap from countN, 22 passes and 23 fails. A negative gap, where the end time is
     * later than netTime, also passes.
     */
    private boolean countTotalD(int yearD, int monthD, int dayD, int hourD) {
        boolean inTime = false;
        Log.e("--------","商户拖了"+hourD+"小时还未付款！");
        // Each field difference is tested on its own. countN passes the elapsed whole hours as hourD
        // and 0 for the rest, so a delivery that ended at most 22 hours ago gives true.
        if(yearD<=0&&monthD<=0&&dayD<=0&&hourD<=22){
            inTime = true;
        }else{
            inTime = false;
        }
        return inTime;
    }

    /**
     * Shown when the time check leaves the order unsaved. It reuses the confirm layout without
     * setting its content text, so the layout's own text is shown. Its second label is not 是, so
     * listenText sends that button to OrderActivity with exitStatus "true".
     */
    private void startDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //创建一个打气筒对象
        LayoutInflater inflater = LayoutInflater.from(this);
        //打气成一个 view对象
        View v = inflater.inflate(R.layout.custom_dialog, new ViewGroup(this) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
            }
        }, false);

        dialog.setContentView(v);
        TextView text = (TextView)dialog.findViewById(R.id.text);
        TextView text2 = (TextView)dialog.findViewById(R.id.text2);

        text.setText("取消");
        text2.setText("确定");

        listenText(text,text2,dialog);

        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = 650;
        params.height = 500;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Shared by both dialogs. The first label only closes the dialog, while the second branches on
     * its own label, so the caller's texts choose between uploading and leaving the page.
     */
    private void listenText(TextView text, TextView text2, final Dialog dialog) {
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(((TextView)v).getText().equals("是")){
                    dialog.dismiss(); //关掉确认框，免得再点一次重复提交
                    // The note is read at confirm time, so it holds whatever the user typed before
                    // this click.
                    message = etMessage.getText().toString();
                    Log.e("---------","留言内容:"+message);
                    upOrderAndShoppingCar();
                }else{
                    dialog.dismiss();
                    Intent intent = new Intent(SureOrderActivity.this,OrderActivity.class);
                    intent.putExtra("exitStatus","true");
                    startActivity(intent);
                }
            }
        });
    }

    //点击添加时同时触发将此条数据添加动态生成的json中区
    private void addToObjAndreFreshJstr(AttachItem attachItem) {
        // Both branches do the same work: create rootClass and rootClassList if still null, append
        // the item, hand the list to rootClass and serialize rootClass again. With two items
        // added, str_jsonAttach holds both.
        if(rootClass == null){
            rootClass = new RootClass();
            if(rootClassList == null){
                rootClassList = new ArrayList<>();
                rootClassList.add(attachItem);
                rootClass.setAttachItem(rootClassList);
            }else{
                rootClassList.add(attachItem);
                rootClass.setAttachItem(rootClassList);
            }
            Gson gson = new Gson();
            str_jsonAttach = gson.toJson(rootClass);
        }else{
            if(rootClassList == null){
                rootClassList = new ArrayList<>();
                rootClassList.add(attachItem);
                rootClass.setAttachItem(rootClassList);
            }else{
                rootClassList.add(attachItem);
                rootClass.setAttachItem(rootClassList);
            }
            Gson gson = new Gson();
            str_jsonAttach=gson.toJson(rootClass);
        }
    }
    //同时触发将此条数据移除动态生成的json中
    private void removeToObjAndreFreshJstr(AttachItem attachItem) {
        // Only reached from a row's X, which exists only after an add has created rootClass and
        // rootClassList. The item goes through List.remove(Object), then rootClass is serialized
        // again.
        rootClassList.remove(attachItem);
        Gson gson = new Gson();
        str_jsonAttach=gson.toJson(rootClass);
    }
    //数字验证

    private boolean failoverNum(String num) {
        // Accepts a whole or decimal number with at least one non-zero digit. "5", "05", "0.5" and
        // "1.0" pass, while "", "0", "0.0", ".5", "1." and "-1" fail. The first pattern is covered
        // by the last branch of the second.
        return  num.matches("^[0-9]*[1-9][0-9]*$")||num.matches("^(([0-9]+\\.[0-9]*[1-9][0-9]*)|([0-9]*[1-9][0-9]*\\.[0-9]+)|([0-9]*[1-9][0-9]*))$");
    }
}
