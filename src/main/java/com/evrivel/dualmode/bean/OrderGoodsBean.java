/*
 * Holds one line of an order's goods. quantity is text here, unlike the int in Goods, so counting
 * items needs Integer.parseInt. It is Serializable, so it can be passed in an Intent or Bundle.
 */
package com.evrivel.dualmode.bean;

import java.io.Serializable;

/**
 * 订单里的商品
 */
public class OrderGoodsBean implements Serializable {

	private String goods_name;
	private String goods_img;
	private String quantity;

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
}
