// A small replacement of the xUtils 2 library (com.lidroid.xutils), written for this project.
package com.lidroid.xutils.db.sqlite;

public class SqlInfo {

	/**
	 * No bind arguments, unlike xUtils's SqlInfo.
	 */
	public final String sql;

	public SqlInfo(String sql) {
		this.sql = sql;
	}
}
