/*
 * Downloads a URL into savePath/saveFileName on the calling thread, sending a percentage to the
 * given Handler after every chunk. downStart blocks until the stream ends, so it belongs off the
 * main thread, where Android forbids network access; IO errors are printed and logged, not
 * rethrown.
 */
package com.example.doupo.Tools;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownNewApk {
	
	String apkDownPath="";
	String savePath="";
	String saveFileName="";
	Handler handler;
	
	public DownNewApk(String apkDownPath,String savePath,String saveFileName,Handler handler){
		this.apkDownPath=apkDownPath;
		this.savePath=savePath;
		this.saveFileName=saveFileName;
		this.handler=handler;
	}
	
	
	
	public void  downStart() {
	
		File file = new File(savePath);
        if (!file.exists()) {
                // mkdir creates only the last folder level, so the parent of savePath must already
                // exist.
                file.mkdir();
        }
        String filename = savePath + "/" + saveFileName;
        File apkFile = new File(filename);
        if (file.exists()) {
                apkFile.delete();
        }
        try {
				URL url=new URL(apkDownPath);
				HttpURLConnection httpURLConnection=(HttpURLConnection)url.openConnection();
				httpURLConnection.connect();
				int contentLenth=httpURLConnection.getContentLength();
				
				InputStream inputStream=httpURLConnection.getInputStream();
				
				byte[] bs=new byte[1024];
				int len=0;
				int hasRead=0;
				FileOutputStream fileOutputStream=new FileOutputStream(apkFile);
				
				// Reads up to 1024 bytes per pass; read returns -1 at the end of the stream.
				while ((len=inputStream.read(bs))!=-1) {
					fileOutputStream.write(bs,0,len);
					
					hasRead+=len;
					// 下载进度百分比，经 handler 通知界面；服务器没给长度(-1)时为 0
					int myProgress=contentLenth>0?(int)(hasRead/(float)contentLenth*100):0;
					// For example 512000 of 1024000 bytes read gives 50; obtainMessage takes a
					// pooled Message already aimed at this handler.
					Message message=handler.obtainMessage();
					message.arg1=myProgress;
					message.sendToTarget();
					
					
				}
				inputStream.close();
				fileOutputStream.close();
				
			} catch (IOException e) {
				e.printStackTrace();
				Log.v("this", String.valueOf(e.getMessage()));
			}

	}
	
	

}
