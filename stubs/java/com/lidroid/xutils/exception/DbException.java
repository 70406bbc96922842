// A small replacement of the xUtils 2 library (com.lidroid.xutils), written for this project.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	/**
	 * Only this constructor; xUtils's also takes a message.
	 */
	public DbException(Throwable cause) {
		super(cause);
	}
}
