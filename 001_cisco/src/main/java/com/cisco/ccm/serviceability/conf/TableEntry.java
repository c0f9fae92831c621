package com.cisco.ccm.serviceability.conf;

import java.util.Locale;
import java.util.Map;

/**
 * One row of a table, as TableChangeSubscriber read it: the value of each column as text.
 */
public class TableEntry {

	final Map<String, String> values;

	TableEntry(Map<String, String> values) {
		this.values = values;
	}

	/**
	 * The value of the column of that name, in any case; null when it is NULL.
	 */
	public String getValue(String column) {
		return values.get(column.toLowerCase(Locale.ROOT));
	}
}
