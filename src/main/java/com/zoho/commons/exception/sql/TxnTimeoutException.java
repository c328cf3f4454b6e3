/*
 * A ZCLSQLException subtype, so callers can catch this case separately.
 */
package com.zoho.commons.exception.sql;

public class TxnTimeoutException extends ZCLSQLException
{
	public TxnTimeoutException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
