/*
 * The single entry point that sends a log type's name, category and fields to the service and
 * returns the resulting log type.
 */
package com.zoho.commons.logquery;

import com.zoho.commons.logquery.exception.LQException;
import com.zoho.commons.logquery.internal.LQConstants;

import java.util.List;

public interface LogTypeCreator {

	/**
	 * Adds the log type to the service, or updates the one of that name.
	 */
	LogType createOrUpdate(String logTypeName, LQConstants.LogTypeCategory category, List<Field> fields) throws LQException;
}
