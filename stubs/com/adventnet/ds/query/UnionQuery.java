/* Stand-in for the relational framework's union query (outside code, not served by any registry). */
package com.adventnet.ds.query;

public class UnionQuery implements Query
{
	private final Query leftQuery;
	private final Query rightQuery;
	private final boolean retainDuplicateRows;

	public UnionQuery(Query leftQuery, Query rightQuery, boolean retainDuplicateRows)
	{
		this.leftQuery = leftQuery;
		this.rightQuery = rightQuery;
		this.retainDuplicateRows = retainDuplicateRows;
	}

	public Query getLeftQuery()
	{
		return leftQuery;
	}

	public Query getRightQuery()
	{
		return rightQuery;
	}

	/** UNION ALL when true. */
	public boolean isRetainDuplicateRows()
	{
		return retainDuplicateRows;
	}
}
