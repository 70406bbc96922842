/*
 * Carries one carousel picture. It is Serializable, so a list of these can be passed inside an
 * Intent or Bundle.
 */
package com.evrivel.dualmode.bean;

import java.io.Serializable;

/**
 * 轮播图片：id为目标(网址或商品id)，url为图片地址
 */
public class ImageAdsBean implements Serializable {

	private String id;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
