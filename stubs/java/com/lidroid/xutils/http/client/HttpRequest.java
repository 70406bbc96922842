// A small replacement of the xUtils 2 library (com.lidroid.xutils), written for this project.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	/**
	 * xUtils's enum also has PUT, DELETE and others.
	 */
	public enum HttpMethod { GET, POST }
}
