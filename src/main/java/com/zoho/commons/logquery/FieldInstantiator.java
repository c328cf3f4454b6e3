/*
 * A fluent builder for a field. Each option method switches one flag on and returns the builder,
 * so calls chain, and any option that is not called stays off.
 */
package com.zoho.commons.logquery;

import com.zoho.commons.logquery.exception.LQFieldException;
import com.zoho.commons.logquery.internal.LQConstants;

/**
 * Describes one field of a log type; instance() gives it once its name and data type are set.
 */
public interface FieldInstantiator {

	FieldInstantiator withName(String fieldName);

	FieldInstantiator withDataType(LQConstants.FieldDataType dataType);

	FieldInstantiator searchableThroughQuery();

	/**
	 * Marks the field as analysed.
	 */
	FieldInstantiator withFieldValueBrokenIntoTokensForSearching();

	FieldInstantiator groupByEnabled();

	FieldInstantiator aggregationEnabled();

	Field instance() throws LQFieldException;
}
