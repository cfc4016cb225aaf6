/*
 * Bmob cart row for one goods entry of one user: name, source table, standard, unit, unit price
 * and quantity, all stored as strings.
 */
package com.example.doupo.info;

import cn.bmob.v3.BmobObject;

/**
 * 购物车表的一条记录
 */
public class shoppingCar extends BmobObject {

	private MyUser user;
	private String goodsName;
	/**
	 * Records which goods table the entry was taken from, alongside the goods name.
	 */
	private String goodsTableName;
	private String standard;
	private String unit;
	private String unitPrice;
	/**
	 * Quantity is text; arithmetic on it needs parsing first.
	 */
	private String buyQuantity;

	public void setUser(MyUser user) {
		this.user = user;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsTableName() {
		return goodsTableName;
	}

	public void setGoodsTableName(String goodsTableName) {
		this.goodsTableName = goodsTableName;
	}

	public String getStandard() {
		return standard;
	}

	public void setStandard(String standard) {
		this.standard = standard;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}

	public String getBuyQuantity() {
		return buyQuantity;
	}

	public void setBuyQuantity(String buyQuantity) {
		this.buyQuantity = buyQuantity;
	}
}
