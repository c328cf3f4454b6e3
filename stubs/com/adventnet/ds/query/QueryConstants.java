/* Stand-in for the relational framework's query constants (outside code, not served by any registry). */
package com.adventnet.ds.query;

public final class QueryConstants
{
	/** A value that stays a ? placeholder in the SQL, bound by whoever runs it. */
	public static final String PREPARED_STMT_CONST = "?";

	private QueryConstants()
	{
	}
}
