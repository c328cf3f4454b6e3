/*
 * A read-only view of a log type: its name, category, status and fields.
 */
package com.zoho.commons.logquery;

import com.zoho.commons.logquery.internal.LQConstants;

import java.util.Iterator;

public interface LogType {

	String getName();

	LQConstants.LogTypeCategory getCategory();

	LQConstants.LogTypeStatus getStatus();

	Iterator<Field> getFields();
}
