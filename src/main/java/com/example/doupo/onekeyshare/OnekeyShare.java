/*
 * Holds share settings set one by one, then show builds a plain-text ACTION_SEND intent and opens
 * the system chooser with it.
 */
package com.example.doupo.onekeyshare;

import android.content.Context;
import android.content.Intent;

/**
 * 一键分享：记下标题、文本、链接等，show() 打开系统的分享选择框
 * 
 */
public class OnekeyShare {
	private String title;
	private String titleUrl;
	private String text;
	private String url;
	private String comment;
	private String site;
	private String siteUrl;
	private boolean disableSSO = false;

	/** 关闭sso授权 */
	public void disableSSOWhenAuthorize() {
		disableSSO = true;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	/**
	 * 启动分享界面：标题作主题，文本加链接作内容
	 */
	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		// Text and link travel in one EXTRA_TEXT value separated by a space, e.g. text Hello and
		// url x give Hello x.
		send.putExtra(Intent.EXTRA_TEXT, text + " " + url);
		// The title also serves as the chooser heading; context must be able to start an activity.
		context.startActivity(Intent.createChooser(send, title));
	}
}
