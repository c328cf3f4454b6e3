/* Stand-in for the relational framework's derived column (outside code, not served by any registry): a subquery selected under a column name. */
package com.adventnet.ds.query;

public class DerivedColumn extends Column
{
	private final Query subQuery;

	public DerivedColumn(String columnName, SelectQuery subQuery)
	{
		super(null, columnName);
		this.subQuery = subQuery;
	}

	public Query getSubQuery()
	{
		return subQuery;
	}
}
