/*
 * Holds one category of a tree as text properties plus the int level; parent_id has the same
 * String type as cate_id, so the two can be matched without conversion.
 */
package com.evrivel.dualmode.bean;

/**
 * 分类树的一个分类
 */
public class CategoryBean {

	private String cate_id;
	private String cate_name;
	private String parent_id;
	private String picture;
	/**
	 * An int, so it reads as 0 until it is set.
	 */
	private int level;

	public String getCate_id() {
		return cate_id;
	}

	public void setCate_id(String cate_id) {
		this.cate_id = cate_id;
	}

	public String getCate_name() {
		return cate_name;
	}

	public void setCate_name(String cate_name) {
		this.cate_name = cate_name;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
