/*
 * Application subclass that, at process start, initialises the Bmob SDK and then configures the
 * global Universal Image Loader singleton, so both are ready before any activity runs.
 */
package com.example.doupo;

import android.app.Application;
import android.graphics.Bitmap;

import cn.bmob.v3.Bmob;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;

public class DP_Application extends Application{
	@Override  
	public void onCreate() {  
		 super.onCreate();  
		 
		//第一：默认初始化
	        Bmob.initialize(getApplicationContext(), "YOUR_BMOB_APP_ID");
	    //上面的代码与下面的代码分别是Nostra的Universal-Image-Loader开源框架——图片加载、缓存
	    initImageLoader();
	}
	 public void initImageLoader(){  
		 
		 //参数配置
		 DisplayImageOptions options = new DisplayImageOptions.Builder()
		 .showImageOnLoading(R.drawable.img_wait)
		 .showImageForEmptyUri(R.drawable.img_wait)
		 .showImageOnFail(R.drawable.img_error)
		 .cacheInMemory(true)
		 .cacheOnDisk(true)
		 .bitmapConfig(Bitmap.Config.RGB_565)
		 .displayer(new SimpleBitmapDisplayer()).build();
		 //初始化ImageLoader

		 ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
		 .memoryCacheExtraOptions(480, 800)
		 .memoryCache(new WeakMemoryCache())
		 .memoryCacheSize(    30*1024*1024 )
		 .diskCacheSize(   300*1024*1024)
		 .diskCacheFileCount(1000)
		 .diskCache(new UnlimitedDiscCache(new File(Constants.fileImgCache)))
		 .defaultDisplayImageOptions(options)
		 .build();
		 // init has to run before any ImageLoader display call.
		 ImageLoader.getInstance().init(config);

		 }  
}
