/*
 * A ZCLSQLException subtype, so callers can catch this case separately.
 */
package com.zoho.commons.exception.sql;

public class QueryTimeoutException extends ZCLSQLException
{
	public QueryTimeoutException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
