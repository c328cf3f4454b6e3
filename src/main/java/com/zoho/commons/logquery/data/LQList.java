/*
 * A minimal read-only list: its size and the value at an index.
 */
package com.zoho.commons.logquery.data;

public interface LQList {

	int size();

	Object get(int index);
}
