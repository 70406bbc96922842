/*
 * Emptiness checks, validators and two text normalizers. Only the isEmpty overloads accept null;
 * every other method throws on null input.
 */
package com.evrivel.dualmode.util;

import com.alibaba.fastjson.JSONArray;

/**
 * 字符串判断与处理，校验方法返回true表示合格
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isEmpty(JSONArray array) {
		return array == null || array.isEmpty();
	}

	public static boolean emailValidate(String email) {
		return email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** 11位手机号，以1开头 */
	public static boolean isPhone(String phone) {
		return phone.matches("1\\d{10}");
	}

	/** 用户名长度4-20个字符 */
	public static boolean nameLengthVdt(String name) {
		return name.length() >= 4 && name.length() <= 20;
	}

	/** 密码长度6-20个字符 */
	public static boolean numLengthVdt(String password) {
		return password.length() >= 6 && password.length() <= 20;
	}

	/** 搜索关键字只能是字母、数字和汉字 */
	public static boolean isCommonStr(String str) {
		return str.matches("[a-zA-Z0-9\\u4e00-\\u9fa5]+");
	}

	/** 全角转半角 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// 12288 becomes a plain space, and 65281 to 65374 shift down by 65248 onto 33 to 126,
			// so full-width A (65313) becomes A (65).
			if (c[i] == 12288) {
				c[i] = ' ';
			} else if (c[i] >= 65281 && c[i] <= 65374) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	/** 中文标点换成英文标点，去掉特殊字符 */
	public static String stringFilter(String str) {
		// Characters pair up by index, so from and to must keep equal lengths (10 each).
		String from = "【】《》、。“”‘’", to = "[]<>,.\"\"''";
		for (int i = 0; i < from.length(); i++) {
			str = str.replace(from.charAt(i), to.charAt(i));
		}
		return str.replaceAll("[『』「」]", "").trim();
	}
}
