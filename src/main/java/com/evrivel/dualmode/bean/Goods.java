/*
 * Holds one goods record as a flat set of properties, and any String property that is never set
 * stays null. Prices and subtotal are text, so any arithmetic on them needs parsing first.
 * goods_id, quantity and exist are ints and read as 0 when unset.
 */
package com.evrivel.dualmode.bean;

/**
 * 商品
 */
public class Goods {

	/**
	 * An int id, unlike the String ids of the other beans, so comparing it with one of those needs
	 * a conversion.
	 */
	private int goods_id;
	private String goods_name;
	private String goods_img;
	private String price;
	private String buy_price;
	private String favorites_id;
	private int quantity;
	private int exist;
	private String subtotal;
	private String shopping_id;
	private String specification;

	public int getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}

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

	public String getFavorites_id() {
		return favorites_id;
	}

	public void setFavorites_id(String favorites_id) {
		this.favorites_id = favorites_id;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getExist() {
		return exist;
	}

	public void setExist(int exist) {
		this.exist = exist;
	}

	public String getSubtotal() {
		return subtotal;
	}

	public void setSubtotal(String subtotal) {
		this.subtotal = subtotal;
	}

	public String getShopping_id() {
		return shopping_id;
	}

	public void setShopping_id(String shopping_id) {
		this.shopping_id = shopping_id;
	}

	public String getSpecification() {
		return specification;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
	}
}
