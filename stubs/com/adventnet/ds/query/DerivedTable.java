/* Stand-in for the relational framework's derived table (outside code, not served by any registry): a subquery under an alias. */
package com.adventnet.ds.query;

public class DerivedTable extends Table
{
	private final Query subQuery;

	public DerivedTable(String tableAlias, Query subQuery)
	{
		super(tableAlias);
		this.subQuery = subQuery;
	}

	public Query getSubQuery()
	{
		return subQuery;
	}
}
