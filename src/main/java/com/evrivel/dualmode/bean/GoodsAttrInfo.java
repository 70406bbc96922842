/*
 * Holds one spec option of a goods item: two spec values, its own price and buy_price matching the
 * Goods properties of the same names, and stock. All of these are text, so stock must be parsed
 * before it can be compared with a quantity.
 */
package com.evrivel.dualmode.bean;

/**
 * 商品规格
 */
public class GoodsAttrInfo {

	private String spec_id;
	private String spec_1;
	private String spec_2;
	private String price;
	private String buy_price;
	private String stock;

	public String getSpec_id() {
		return spec_id;
	}

	public void setSpec_id(String spec_id) {
		this.spec_id = spec_id;
	}

	public String getSpec_1() {
		return spec_1;
	}

	public void setSpec_1(String spec_1) {
		this.spec_1 = spec_1;
	}

	public String getSpec_2() {
		return spec_2;
	}

	public void setSpec_2(String spec_2) {
		this.spec_2 = spec_2;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getBuy_price() {
		return buy_price;
	}

	public void setBuy_price(String buy_price) {
		this.buy_price = buy_price;
	}

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}
}
