/*
 * Keeps one log record in a single JSONObject and acts as both builder and reader, so setters
 * change the same object that getters and getJson() return. Setters store each value under its
 * field name, replacing any earlier value, and return this for chaining. build() hands off to
 * LogRecordBuilder's default method. Getters use org.json's typed accessors, which throw
 * JSONException when a field is missing or cannot be converted.
 */
package com.zoho.commons.logquery.data;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogRecordImpl implements LogRecordBuilder,LogRecord{

	private final JSONObject jsonObj;

	public LogRecordImpl(JSONObject lqLog) {
		// The given JSONObject is stored without copying, so later changes made through it by the
		// caller show up in this record.
		this.jsonObj = lqLog;
	}

	@Override
	public boolean hasField(String fieldname) {
		return jsonObj.has(fieldname);
	}

	@Override
	public boolean getBoolean(String fieldname) {
		return jsonObj.getBoolean(fieldname);
	}

	@Override
	public Integer getInt(String fieldname) {
		return jsonObj.getInt(fieldname);
	}

	@Override
	public String getString(String fieldname) {
		return jsonObj.getString(fieldname);
	}
	
	public Long getLong(String fieldName) {
		return jsonObj.getLong(fieldName);
	}

	public LQMap getMap(String fieldname) {
		return new LQMapImpl(jsonObj.getJSONObject(fieldname));
	}

	public JSONObject getJson(String fieldname) {
		return jsonObj.getJSONObject(fieldname);
	}
	
	public LQList getList(String fieldname) {
		return new LQListImpl(jsonObj.getJSONArray(fieldname));
	}
	
	@Override
	public String[] getStringArray(String fieldname) {
		// Every element is turned into text with toString, so a mixed array such as [1, "a"] gives
		// {"1", "a"}.
		return jsonObj.getJSONArray(fieldname).toList().stream().map(Object::toString).toArray(String[]::new);
	}

	public JSONObject getJsonObject() {
		return jsonObj;
	}

	@Override
	public LogRecordImpl setBoolean(String fieldname, boolean value) {
		jsonObj.put(fieldname, value);
		return this;
	}

	@Override
	public LogRecord build() {
		return LogRecordBuilder.super.build();
	}

	@Override
	public LogRecordImpl setInt(String fieldname, int value) {
		jsonObj.put(fieldname, value);
		return this;
	}

	@Override
	public LogRecordImpl setLong(String fieldname, long value) {
		jsonObj.put(fieldname, value);
		return this;
	}

	@Override
	public LogRecordBuilder setLongArray(String fieldname, Long[] value) {
		// The array is wrapped in a JSONArray so that it is stored as one JSON array field.
		jsonObj.put(fieldname, new JSONArray(value));
		return this;
	}

	@Override
	public LogRecordImpl setString(String fieldname, String value) {
		jsonObj.put(fieldname, value);
		return this;
	}

	@Override
	public LogRecordBuilder setStringArray(String fieldname, String[] value) {
		jsonObj.put(fieldname, new JSONArray(value));
		return this;

	}

	@Override
	public LogRecordBuilder setDouble(String fieldname, double value) {
		jsonObj.put(fieldname, value);
		return this;
	}

	@Override
	public LogRecordBuilder setDoubleArray(String fieldname, Double[] value) {
		jsonObj.put(fieldname, new JSONArray(value));
		return this;
	}

	@Override
	public LogRecordImpl setMap(String fieldname, LQMap value) {
		// Only LQMapImpl values are accepted; any other LQMap implementation fails the cast with
		// ClassCastException, and setList has the same rule for LQListImpl.
		jsonObj.put(fieldname, ( (LQMapImpl) value).getJsonObject());
		return this;
	}

	@Override
	public LogRecordImpl setList(String fieldname, LQList value) {
		jsonObj.put(fieldname, ((LQListImpl) value).getJsonArray());
		return this;
	}

	@Override
	public JSONObject getJson() {
		return jsonObj;
	}
}
