// A small replacement of the xUtils 2 library (com.lidroid.xutils), written for this project.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	/**
	 * No status code, unlike xUtils's getExceptionCode.
	 */
	public HttpException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
