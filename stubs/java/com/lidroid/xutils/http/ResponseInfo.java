// A small replacement of the xUtils 2 library (com.lidroid.xutils), written for this project.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	/**
	 * Only the result; xUtils's also gives the status code.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
