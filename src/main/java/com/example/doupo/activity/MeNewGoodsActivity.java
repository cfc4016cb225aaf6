/*
 * Publishes a goods entry made of a picked image and a text description, in two chained server
 * steps. Picking an image opens a stream on it and shows a preview. Pressing upload copies that
 * stream to a local file and uploads the file as a BmobFile. On success, the file name and URL are
 * stored in fields and message 1 is sent to the handler, which saves a newGoods record pointing at
 * that file. The progress dialog opened on the press is dismissed on each outcome, and the
 * activity finishes only after the record is saved.
 */
package com.example.doupo.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.ImageView;
import android.widget.Toast;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.example.doupo.R;
import com.example.doupo.info.newGoods;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class MeNewGoodsActivity extends BaseActivity {
    EditText etGoodsInfo;
    ImageView img;
    ProgressDialog dialog;
    Button btnUp;

    //编辑框信息改变回调
    TextWatcher watcher=new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Checks the field's full text rather than the edited Editable. Any content enables
            // the button with the btn_register background; an empty field disables it and shows
            // zhuce1.
            if(TextUtils.isEmpty(etGoodsInfo.getText().toString())){
                //如果编辑框内容没有输入,上传按钮设置为不可点击
                btnUp.setEnabled(false);
                btnUp.setBackgroundResource(R.drawable.zhuce1);
            }else{
                //如果编辑框内容输入,上传按钮设置为可点击
                btnUp.setEnabled(true);
                btnUp.setBackgroundResource(R.drawable.btn_register);

            }
        }
    };

    Uri uri;
    Bitmap bitmap;
    /**
     * Holds a stream positioned at the start of the most recently picked image. It stays open
     * until an upload press consumes it or a new pick closes and replaces it.
     */
    private InputStream inputStream;
    private File imgFile; //由所选图片复制出的文件

    /**
     * name and url are written by the upload success callback and read by upGoodsInformation,
     * which runs later through the handler.
     */
    private String url;
    private String name;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_me_newgoods);

        initView();

        //Handler 消息队列
        handler=new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only what==1, sent from uploadFile's success callback, triggers the record save.
                // Any other message is still reported as handled.
                if(msg.what==1){
                    //如果文件上传成功,再执行上传商品信息的方法
                    upGoodsInformation();
                }
                return true;
            }
        });
    }

    private void initView() {
        etGoodsInfo=(EditText)findViewById(R.id.etGoodsInfo);
        btnUp=(Button)findViewById(R.id.btnUp);
        img=(ImageView)findViewById(R.id.imgGoodsImg);

        etGoodsInfo.addTextChangedListener(watcher);
    }

    public void onClick(View view){
        switch(view.getId()){
            case R.id.imgbtnBack: //返回
                finish();
                break;
            case R.id.imgAddImg: //选择添加图片
                Intent intent=new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Request code 2 must match the check in onActivityResult.
                startActivityForResult(intent, 2);
                break;
            case R.id.btnUp: //上传商品信息
                //显示加载框
                showProgressDialog();
                // The picked image stream is copied to a local file once, because the upload takes a
                // File; pressing again after a failed upload sends the same file.
                if(inputStream!=null){
                    // convertFile closes the stream in every path, so the field is cleared. A
                    // later press without a new pick then reuses imgFile instead of reading a
                    // closed stream.
                    imgFile=convertFile(inputStream);
                    inputStream=null;
                }
                // imgFile is null when no image was picked or when the copy failed. The dialog is
                // already showing at this point, so it is dismissed before the toast.
                if(imgFile==null){
                    dialog.dismiss();
                    Toast.makeText(this,"请选择图片",Toast.LENGTH_SHORT).show();
                    break;
                }
                uploadFile(imgFile);
                break;
        }
    }

    //回调获取图库中图片信息
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or any other request leaves the previous stream and preview unchanged.
        if(requestCode==2 && resultCode==RESULT_OK && data!=null){
            uri=data.getData();  //获取图库图片uri
            ContentResolver cr=getContentResolver(); //获取ContentResolver
            Log.e("-----------", "uri=" + uri);
            try {
                if(inputStream!=null) inputStream.close(); //关闭上次选择的图片的输入流
                inputStream=cr.openInputStream(uri); //根据uri获取该图片的输入流
                // decodeStream reads the stream to its end, which is why the uri is opened a
                // second time below for the later file copy.
                bitmap=BitmapFactory.decodeStream(inputStream); //获取输入流中的图片信息
                inputStream.close(); //关闭解码用的输入流

                img.setImageBitmap(bitmap); //显示图片
                img.setVisibility(View.VISIBLE);

                inputStream= cr.openInputStream(uri);//重新让输入流定位到文件的开头
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将bitmap转化为二进制数组
     * @param bm
     * @return
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        // Encodes the bitmap as JPEG at quality 100 into an in-memory buffer and returns its
        // bytes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //将bitmap放入数组中，JPEG:图片格式，100：图片质量，baos为压缩的图片
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    //条目信息上传到服务器
    private void upGoodsInformation(){
        Log.e("---------", "file的文件名:" + name);
        // Refers to the already uploaded file by its name and URL, so saving the record does not
        // upload the image again.
        BmobFile bmobFile=new BmobFile(name,null,url);
        Log.e("---------", "数据表的文件名:" + bmobFile.getUrl());
        Log.e("---------", "bmobFile的文件名:" + bmobFile.getFilename());

        newGoods info=new newGoods();
        info.setGoodsImage(bmobFile);
        info.setGoodsInformation(etGoodsInfo.getText().toString());//获取编辑框的内容

        // On failure the screen stays open and imgFile is kept. Pressing upload again uploads the
        // file anew and then retries the save.
        info.save(this, new SaveListener() {
            @Override
            public void onSuccess() {
                //关闭进度框
                dialog.dismiss();
                Toast.makeText(MeNewGoodsActivity.this,"上传成功",Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(int i, String s) {
                dialog.dismiss();
                Toast.makeText(MeNewGoodsActivity.this,"上传失败"+s,Toast.LENGTH_SHORT).show();

            }
        });

    }

    //将获取file到的文件输入流转换为file类型
    private File convertFile(InputStream inputStream){
        // The copy moves data in chunks of up to 1024 bytes.
        byte[] buffer=new byte[1024];
        //获取设备外部存储的公共\Download路径
        String sDir=Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        //获取时间作为文件名,file类的文件名不能重复
        Date date=new Date();
        // The Date fields are concatenated as plain decimals with no separators or padding. For
        // example, hour 9, minute 5 and second 7 contribute "957". getMonth is zero-based, getDay
        // is the day of the week, and getYear counts from 1900.
        String fileName=""+date.getYear()+date.getMonth()+ date.getDay()+date.getHours()+date.getMinutes()+date.getSeconds()+".jpg";

        //将文件存储为fileName到sDir
        File file=new File(sDir,fileName);
        int len;
        BufferedOutputStream bufferedOutputStream=null;
        BufferedInputStream bufferedInputStream;
        try {
            bufferedOutputStream=new BufferedOutputStream(new FileOutputStream(file));
            bufferedInputStream=new BufferedInputStream(inputStream);
            // read returns -1 at end of stream, and each pass writes exactly the len bytes just
            // read.
            while((len=bufferedInputStream.read(buffer,0,buffer.length))!=-1){
                bufferedOutputStream.write(buffer, 0, len);
            }

            bufferedOutputStream.close(); //关闭流
            bufferedInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            // FileNotFoundException is caught first and returns null without deleting. Any other
            // IOException during the copy deletes the partly written file.
            file.delete(); //不上传不完整的文件
            return null;
        } finally {
            //出错时也关闭两个流
            try {
                // finally also runs after a successful copy, so streams already closed in the try
                // are closed again. It is also where the caller's input stream is closed in every
                // path.
                if(bufferedOutputStream!=null) bufferedOutputStream.close();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return file;
    }

    //文件上传bmob
    private void uploadFile(File file){
        // The callbacks reach this BmobFile through the final local variable to read its name and
        // URL after the upload.
        final BmobFile bmobFile=new BmobFile(file);
        bmobFile.upload(this, new UploadFileListener() {
            @Override
            public void onSuccess() {

                Log.e("---------", "上传成功的url:" + bmobFile.getFileUrl(getApplicationContext()));
                name=bmobFile.getFilename();  //获取上传成功的文件名
                url= bmobFile.getFileUrl(getApplicationContext()); //获取上传成功的文件地址
                // Only a signal is sent; the data travels in the name and url fields. The handler
                // was created in onCreate, so upGoodsInformation runs on that thread.
                handler.sendEmptyMessage(1);  //通知handler上传商品信息
            }

            @Override
            public void onFailure(int i, String s) {
                Log.e("------------","上传失败");
                // imgFile is left set, so pressing upload again retries with the same file.
                dialog.dismiss();
                Toast.makeText(MeNewGoodsActivity.this,"图片上传失败，请重试",Toast.LENGTH_SHORT).show();
            }
        });
    }

    //显示进度框
    private void showProgressDialog(){
        // Each press creates a new dialog and overwrites the field, and every callback dismisses
        // whichever dialog the field refers to at that moment.
        dialog=new ProgressDialog(MeNewGoodsActivity.this,R.style.dialog);
        dialog.setCanceledOnTouchOutside(false);//点击圆圈以外的部分，圆圈不消失
        dialog.show();
        Window wd=dialog.getWindow();
        WindowManager.LayoutParams lp=wd.getAttributes();
        // An alpha of 1.0 makes the dialog window fully opaque. The content layout is set after
        // show.
        lp.alpha=1.0f;
        wd.setAttributes(lp);
        dialog.setContentView(R.layout.progressdialog);
    }
}
