/*
 * Holds one order with its goods lines as a nested list of OrderGoodsBean, while amounts, ids and
 * status are all text. goods stays null until it is set, so iterating it should go through
 * BaseUtils.isEmpty, which accepts null.
 */
package com.evrivel.dualmode.bean;

import java.util.List;

/**
 * 订单
 */
public class OrderItemBean {

	private String order_id;
	private String order_sn;
	/**
	 * Text, so it keeps whatever formatting it was set with, and adding amounts together needs
	 * parsing first.
	 */
	private String order_amount;
	private String seller_name;
	private String payment_code;
	/** "11" unpaid, "20" paid, "30" shipped, "40" received. */
	private String status;
	/**
	 * The list reference is stored as given, so later changes to the caller's list show through
	 * getGoods.
	 */
	private List<OrderGoodsBean> goods;

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getOrder_amount() {
		return order_amount;
	}

	public void setOrder_amount(String order_amount) {
		this.order_amount = order_amount;
	}

	public String getSeller_name() {
		return seller_name;
	}

	public void setSeller_name(String seller_name) {
		this.seller_name = seller_name;
	}

	public String getPayment_code() {
		return payment_code;
	}

	public void setPayment_code(String payment_code) {
		this.payment_code = payment_code;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<OrderGoodsBean> getGoods() {
		return goods;
	}

	public void setGoods(List<OrderGoodsBean> goods) {
		this.goods = goods;
	}
}
