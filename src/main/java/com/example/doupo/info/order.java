/*
 * Bmob order row: per-goods details are kept in string lists and order-wide values in single
 * strings, all as text, prices and the status flag included. The row points to its user through a
 * MyUser field.
 */
package com.example.doupo.info;

import java.util.List;
import cn.bmob.v3.BmobObject;

/**
 * 订单表的一条记录（flag：0 待确认，1 待定价，2 已送达，3 已完成）
 */
public class order extends BmobObject {

	/**
	 * Reference to the ordering user's row.
	 */
	private MyUser user;
	/**
	 * WXPayEntryActivity passes this value as the prepay id of the WeChat payment request.
	 */
	private String orderNumber;
	/**
	 * goodsName through deliveryNum are each a list of strings rather than one list of objects.
	 */
	private List<String> goodsName;
	private List<String> standard;
	private List<String> unit;
	private List<String> unitPrice;
	private List<String> buyQuantity;
	private List<String> deliveryNum;
	/**
	 * Attached goods are kept as one string, not a list, so reading them means parsing that text.
	 */
	private String attachGoods;
	private String message;
	private String deliveryTime;
	private String deliveryEndTime;
	private String deliveryPhone;
	private String sumPrice;
	/**
	 * The status is a String, so it is compared as text, e.g. "0" rather than 0.
	 */
	private String flag;

	public void setUser(MyUser user) {
		this.user = user;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public List<String> getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(List<String> goodsName) {
		this.goodsName = goodsName;
	}

	public List<String> getStandard() {
		return standard;
	}

	public void setStandard(List<String> standard) {
		this.standard = standard;
	}

	public List<String> getUnit() {
		return unit;
	}

	public void setUnit(List<String> unit) {
		this.unit = unit;
	}

	public List<String> getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(List<String> unitPrice) {
		this.unitPrice = unitPrice;
	}

	public List<String> getBuyQuantity() {
		return buyQuantity;
	}

	public void setBuyQuantity(List<String> buyQuantity) {
		this.buyQuantity = buyQuantity;
	}

	public List<String> getDeliveryNum() {
		return deliveryNum;
	}

	public void setDeliveryNum(List<String> deliveryNum) {
		this.deliveryNum = deliveryNum;
	}

	public String getAttachGoods() {
		return attachGoods;
	}

	public void setAttachGoods(String attachGoods) {
		this.attachGoods = attachGoods;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setDeliveryTime(String deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

	public String getDeliveryEndTime() {
		return deliveryEndTime;
	}

	public String getDeliveryPhone() {
		return deliveryPhone;
	}

	public String getSumPrice() {
		return sumPrice;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
