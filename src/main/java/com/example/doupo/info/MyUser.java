/*
 * Extends the Bmob user with four extra columns set through setters; the coupon list holds integer
 * amounts, which CouponAdapter shows one per row.
 */
package com.example.doupo.info;

import java.util.List;
import cn.bmob.v3.BmobUser;

/**
 * 用户（_User 表）：地址、餐馆名、身份证号和优惠券
 */
public class MyUser extends BmobUser {

	private String adress;
	private String eatery;
	private String IDnum;
	private List<Integer> coupon;

	public void setAdress(String adress) {
		this.adress = adress;
	}

	public void setEatery(String eatery) {
		this.eatery = eatery;
	}

	public void setIDnum(String IDnum) {
		this.IDnum = IDnum;
	}

	public void setCoupon(List<Integer> coupon) {
		this.coupon = coupon;
	}
}
