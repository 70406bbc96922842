/*
 * Holds one named goods parameter as a pro_name and value pair, both text, with no key or ordering
 * of its own.
 */
package com.evrivel.dualmode.bean;

/**
 * 商品参数
 */
public class GoodsParamaterBean {

	private String pro_name;
	private String value;

	public String getPro_name() {
		return pro_name;
	}

	public void setPro_name(String pro_name) {
		this.pro_name = pro_name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
