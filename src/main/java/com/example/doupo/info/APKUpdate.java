/*
 * Bmob row describing a release: version code, lines of update notes and the package file; fields
 * are matched to table columns by name and read through getters.
 */
package com.example.doupo.info;

import java.util.List;
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

/**
 * 最新版本的信息（ApkFlag 为 "new" 的那一行）
 */
public class APKUpdate extends BmobObject {

	private Integer versionCode;
	private List<String> updateContent;
	private BmobFile APK;
	private String ApkFlag;

	public Integer getVersionCode() {
		return versionCode;
	}

	public List<String> getUpdateContent() {
		return updateContent;
	}

	public BmobFile getAPK() {
		return APK;
	}
}
