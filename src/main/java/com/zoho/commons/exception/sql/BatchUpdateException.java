/*
 * Wraps the JDBC batch failure in this library's SQL exception type.
 */
package com.zoho.commons.exception.sql;

public class BatchUpdateException extends ZCLSQLException
{
	public BatchUpdateException(String message, java.sql.BatchUpdateException cause)
	{
		super(message, cause);
	}
}
