/* Stand-in for the relational framework's query table (outside code, not served by any registry): a table name and its alias. */
package com.adventnet.ds.query;

public class Table
{
	private final String tableName;
	private final String tableAlias;

	public Table(String tableName)
	{
		this(tableName, tableName);
	}

	public Table(String tableName, String tableAlias)
	{
		this.tableName = tableName;
		this.tableAlias = tableAlias;
	}

	public static Table getTable(String tableName)
	{
		return new Table(tableName);
	}

	public String getTableName()
	{
		return tableName;
	}

	/** The table name when no alias was given. */
	public String getTableAlias()
	{
		return tableAlias;
	}
}
