// A small replacement of the xUtils 2 library (com.lidroid.xutils), written for this project.
package com.lidroid.xutils.db.table;

import java.util.HashMap;
import java.util.Map;

/** One row of a query: column name to value. */
public class DbModel {

	public final Map<String, String> values = new HashMap<String, String>();

	/**
	 * Only getString; xUtils's DbModel also has typed getters.
	 */
	public String getString(String column) {
		return values.get(column);
	}
}
