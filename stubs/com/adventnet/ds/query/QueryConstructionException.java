/* Stand-in for the relational framework's query construction error (outside code, not served by any registry). */
package com.adventnet.ds.query;

public class QueryConstructionException extends Exception
{
	public QueryConstructionException(String message)
	{
		super(message);
	}

	public QueryConstructionException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
