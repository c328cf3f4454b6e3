package com.zoho.commons.exception.sql;

import com.adventnet.ds.query.QueryConstructionException;
import com.google.common.base.Strings;

import java.sql.SQLException;

/**
 * <p>
 * 		This exception made to handle all ZCL SQL Exception.
 * </p>
 * <p>
 * 		SQLException, QueryConstructionException and this exception can be
 * 		converted to this class for common handling.
 * </p>
 * 
 *
 */
public class ZCLSQLException extends Exception
{
	public ZCLSQLException(String message)
	{
		super(message);
	}
	
	public ZCLSQLException(String message, Throwable ex)
	{
		super(message, ex);
	}
	
	public ZCLSQLException(Throwable cause)
	{
		super(cause);
	}
	
	/**
	 * This method convert all exception to ZCLSQLException for maintain  the consistency.
	 * 
	 * @param ex catch the parent exception and convert as per type.
	 * @return corresponding ZCLSQLException as per the input type.
	 */
	public static ZCLSQLException getException(Throwable ex)
	{
		return getException(ex, null);
	}
	
	/**
	 * This method convert all exception to ZCLSQLException for maintain  the consistency.
	 * 
	 * @param ex catch the parent exception and convert as per type.
	 *     @param format the format string (see {@link com.google.common.base.Strings#lenientFormat Strings.lenientFormat}
	 * 	      for notes on formatting
	 * @param args the arguments to be  inserted into the placeholders in the format string. Any arguments beyond the number of
	 *										placeholders will be appended in square braces.
	 * @return corresponding ZCLSQLException as per the input type.
	 */
	public static ZCLSQLException getException(Throwable ex, String format, Object... args)
	{
		// Branch order matters. A ZCLSQLException passed in is returned unchanged, and a
		// RuntimeException is rethrown, so this method can throw instead of returning.
		if(ex == null)
		{
			throw new IllegalArgumentException("Throwable parameter cannot be null");
		}
		else if(ex instanceof SQLException)
		{
			String msg = ZCLSQLException.getMessage(ex, format, args);
			// java.sql.BatchUpdateException is a SQLException, so it is checked inside this branch
			// before any message matching.
			if(ex instanceof java.sql.BatchUpdateException)
			{
				return new BatchUpdateException(msg, (java.sql.BatchUpdateException) ex);
			}
			
			String exMsg = ex.getMessage();
			if((exMsg != null) && !exMsg.isBlank())
			{
				// These are exact substring matches on the driver message. Any change in that
				// wording makes the exception fall through to the plain type.
				if(exMsg.contains("cannot getConnection when the Txn Status is STATUS_MARKED_ROLLBACK. Increase the transaction timeout."))
				{
					return new TxnTimeoutException(msg, ex);
				}
				else if(exMsg.contains("No ManagedConnections available within configured blocking timeout:"))
				{
					return new DBConnectionExhaustedException(msg, ex);
			    }
			}

			ZCLSQLException ze;
			// A query timeout needs both error code -9999 and this message text. Either one alone
			// yields a plain ZCLSQLException.
			if(((SQLException) ex).getErrorCode() == -9999 && (exMsg != null) && exMsg.contains("maximum statement execution time exceeded"))
			{
				ze = new QueryTimeoutException(msg, ex);
			}
			else
			{
				ze = new ZCLSQLException(msg, ex);
			}
			return ze;
		}
		else if(ex instanceof  QueryConstructionException)
		{
		    return new ZCLSQLException(ZCLSQLException.getMessage(ex, format, args), ex);
		}
		else if(ex instanceof ZCLSQLException)
		{
		    // Already converted, so format and args are ignored.
		    return (ZCLSQLException) ex;
		}
		else if(ex instanceof RuntimeException)
		{
			throw (RuntimeException)ex; //excluding runtime exception, other types of exceptions are always returned as Z*SQLException
		}
		
		return new ZCLSQLException(ZCLSQLException.getMessage(ex, format, args), ex);
	}
	
	private static String getMessage(Throwable ex, String format, Object... args)
	{
        // If format or args is null, ex.toString() is used, which is the class name plus message.
        // getException(ex) always takes this path. Arguments beyond the placeholders are appended
        // in square brackets.
        return ((format != null) && (args != null)) ? Strings.lenientFormat(format, args) : ex.toString();
	}
}
