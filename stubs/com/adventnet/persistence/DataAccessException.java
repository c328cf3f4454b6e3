/* Stand-in for the persistence framework's data access error (outside code, not served by any registry). */
package com.adventnet.persistence;

public class DataAccessException extends Exception
{
	public DataAccessException(String message)
	{
		super(message);
	}

	public DataAccessException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
