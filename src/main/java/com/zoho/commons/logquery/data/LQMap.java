/*
 * A minimal read-only map: whether a key is present, and its value.
 */
package com.zoho.commons.logquery.data;

public interface LQMap {

	boolean has(String key);

	Object get(String key);
}
