// A small replacement of the xUtils 2 library (com.lidroid.xutils), written for this project.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<String[]> mParams = new ArrayList<String[]>();

	/**
	 * Only text body parameters; xUtils also takes headers, query-string and file parameters.
	 */
	public void addBodyParameter(String name, String value) {
		mParams.add(new String[] { name, value });
	}

	/** name=value&... in UTF-8 url encoding; a null value sends the name only. */
	public String toFormString() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (String[] p : mParams) {
			if (sb.length() > 0) sb.append('&');
			sb.append(URLEncoder.encode(p[0], "UTF-8"));
			if (p[1] != null) sb.append('=').append(URLEncoder.encode(p[1], "UTF-8"));
		}
		return sb.toString();
	}
}
