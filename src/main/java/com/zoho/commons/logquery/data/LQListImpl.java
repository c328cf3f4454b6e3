/*
 * An LQList backed by a JSONArray that is held as given, with no copy. size and get read the array
 * directly.
 */
package com.zoho.commons.logquery.data;

import org.json.JSONArray;

public class LQListImpl implements LQList {

	private final JSONArray jsonArray;

	public LQListImpl(JSONArray jsonArray) {
		this.jsonArray = jsonArray;
	}

	@Override
	public int size() {
		return jsonArray.length();
	}

	@Override
	public Object get(int index) {
		// Throws JSONException for an index that holds no value.
		return jsonArray.get(index);
	}

	public JSONArray getJsonArray() {
		return jsonArray;
	}
}
