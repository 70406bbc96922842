/*
 * Builds request URLs for the shop interface by appending app and act query parameters to a fixed
 * host. APP and Action hold the values that are used.
 */
package com.evrivel.dualmode.constant;

/**
 * 商城接口地址
 */
public class URLConstants {

	private static final String HOST = "http://m.mall.example/mobile/index.php";

	public static String getUrl(String app, String act) {
		// No encoding is applied, so arguments must already be URL-safe; getUrl(APP.USER,
		// Action.LOGIN) gives the host followed by ?app=user&act=login.
		return HOST + "?app=" + app + "&act=" + act;
	}

	public static class APP {
		public static final String HOME = "home";
		public static final String USER = "user";
		public static final String FAVORITE = "favorite";
		public static final String GOODS = "goods";
	}

	public static class Action {
		public static final String LOGIN = "login";
		public static final String GET_FAVORITE_LIST = "get_favorite_list";
		public static final String CANCEL = "cancel";
		public static final String GET_CATEGORY_LIST = "get_category_list";
	}
}
