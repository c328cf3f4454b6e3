/*
 * An LQMap over a JSONObject that is held as given; has and get read it directly.
 */
package com.zoho.commons.logquery.data;

import org.json.JSONObject;

public class LQMapImpl implements LQMap {

	private final JSONObject jsonObj;

	public LQMapImpl(JSONObject jsonObj) {
		this.jsonObj = jsonObj;
	}

	@Override
	public boolean has(String key) {
		return jsonObj.has(key);
	}

	@Override
	public Object get(String key) {
		// Throws JSONException when the key is absent, so call has first.
		return jsonObj.get(key);
	}

	public JSONObject getJsonObject() {
		return jsonObj;
	}
}
