/*
 * A read-only view of one log type field: its name, its data type and its search options.
 */
package com.zoho.commons.logquery;

import com.zoho.commons.logquery.internal.LQConstants;

public interface Field {

	String getFieldName();

	LQConstants.FieldDataType getDataType();

	boolean isSearchable();

	boolean isAnalysed();

	boolean isGroupBy();

	boolean isStat();
}
