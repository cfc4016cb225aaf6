/*
 * Goods record filled through setters; Serializable, so it can be placed in an Intent extra.
 */
package com.example.doupo.info;

import java.io.Serializable;
import java.util.List;

/**
 * 商品主界面的一条商品数据（AnalysisJson 解析所得）
 */
public class MainBean implements Serializable {

	private String objectId;
	private String flag;
	private String mingchen;
	private String imgUrl;
	/**
	 * danwei, danjia and guige are lists of strings, so one goods record can carry several entries
	 * of each.
	 */
	private List<String> danwei;
	/**
	 * Unit prices kept as strings; NewGoodsAdapter shows all of them in one text, in list order.
	 */
	private List<String> danjia;
	private List<String> guige;

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getMingchen() {
		return mingchen;
	}

	public void setMingchen(String mingchen) {
		this.mingchen = mingchen;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public List<String> getDanwei() {
		return danwei;
	}

	public void setDanwei(List<String> danwei) {
		this.danwei = danwei;
	}

	public List<String> getDanjia() {
		return danjia;
	}

	public void setDanjia(List<String> danjia) {
		this.danjia = danjia;
	}

	public List<String> getGuige() {
		return guige;
	}

	public void setGuige(List<String> guige) {
		this.guige = guige;
	}
}
