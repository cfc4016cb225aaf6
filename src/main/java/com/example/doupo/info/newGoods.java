/*
 * Bmob row holding an uploaded picture file and a text description, both filled through setters.
 */
package com.example.doupo.info;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

/**
 * 用户发布的新商品：图片和介绍
 */
public class newGoods extends BmobObject {

	private BmobFile goodsImage;
	private String goodsInformation;

	public void setGoodsImage(BmobFile goodsImage) {
		this.goodsImage = goodsImage;
	}

	public void setGoodsInformation(String goodsInformation) {
		this.goodsInformation = goodsInformation;
	}
}
