/* Stand-in for the relational framework's delete query (outside code, not served by any registry). */
package com.adventnet.ds.query;

public class DeleteQueryImpl extends BaseQuery implements DeleteQuery
{
	public DeleteQueryImpl(String tableName)
	{
		this(Table.getTable(tableName));
	}

	public DeleteQueryImpl(Table baseTable)
	{
		super(baseTable);
	}
}
