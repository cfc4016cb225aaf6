/*
 * Holds one extra item attached to an order: name, quantity, unit, format and price, all kept as
 * strings, with a getter and setter for each so the fields can be read and filled by property
 * name.
 */
package com.example.doupo.JsonEntity;

/**
 * 订单的附加商品（attachGoods 的 JSON 里的一项）
 */
public class AttachItem {

	private String name;
	private String num;
	private String unit;
	private String format;
	private String price;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
