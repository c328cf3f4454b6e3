/*
 * Read view of one log record's named fields; builder() starts a new record backed by an empty
 * JSONObject, and getJson() returns that backing object.
 */
package com.zoho.commons.logquery.data;

import org.json.JSONObject;

public interface LogRecord {

	public static LogRecordBuilder builder() {
		return new LogRecordImpl(new JSONObject());
	}

	boolean hasField(String fieldname);

	boolean getBoolean(String fieldname);

	Integer getInt(String fieldname);

	String getString(String fieldname);
	
	Long getLong(String fieldName);

	LQMap getMap(String fieldname);

	LQList getList(String fieldname);

	JSONObject getJson(String fieldname);
	
	String[] getStringArray(String fieldname);

	JSONObject getJson();
}
