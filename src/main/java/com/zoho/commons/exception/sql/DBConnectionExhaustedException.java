/*
 * A ZCLSQLException subtype, so callers can catch this case separately.
 */
package com.zoho.commons.exception.sql;

public class DBConnectionExhaustedException extends ZCLSQLException
{
	public DBConnectionExhaustedException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
