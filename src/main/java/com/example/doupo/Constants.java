/*
 * Two storage paths: a download folder under external storage and a fixed image-cache folder.
 */
package com.example.doupo;

import android.os.Environment;

/**
 * 常量信息
 * 
 */
public class Constants {
	public final static String savePath= Environment.getExternalStorageDirectory().getAbsolutePath()+"/DPdown";

	public final static String fileImgCache = "/mnt/sdcard/DPImageCache";

}
