/*
 * Holds one shipping option as an id and name pair, both text, with no price or other detail.
 */
package com.evrivel.dualmode.bean;

/**
 * 配送方式
 */
public class ShippingBean {

	private String shipping_id;
	private String shipping_name;

	public String getShipping_id() {
		return shipping_id;
	}

	public void setShipping_id(String shipping_id) {
		this.shipping_id = shipping_id;
	}

	public String getShipping_name() {
		return shipping_name;
	}

	public void setShipping_name(String shipping_name) {
		this.shipping_name = shipping_name;
	}
}
