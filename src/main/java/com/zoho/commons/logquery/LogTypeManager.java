/*
 * Gathers the log type operations: looking up one log type or all of them, deleting one, and
 * handing out the creator and a field builder for defining new log types.
 */
package com.zoho.commons.logquery;

import com.zoho.commons.logquery.exception.LQException;
import com.zoho.commons.logquery.exception.LQLogTypeException;

import java.util.Iterator;

public interface LogTypeManager {

	LogTypeCreator getLogTypeCreator();

	/**
	 * Null when the service has no active log type of that name.
	 */
	LogType getLogType(String logTypeName) throws LQException;

	Iterator<LogType> getAllLogTypes() throws LQException;

	void deleteLogType(LogType logType) throws LQLogTypeException;

	FieldInstantiator getFieldInstantiator();
}
