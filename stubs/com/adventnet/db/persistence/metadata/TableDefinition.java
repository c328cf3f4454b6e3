/* Stand-in for the relational framework's table definition (outside code, not served by any registry). */
package com.adventnet.db.persistence.metadata;

import java.util.List;

public class TableDefinition
{
	private final List<ColumnDefinition> columnList;
	private final PrimaryKeyDefinition primaryKey;

	public TableDefinition(List<ColumnDefinition> columnList, PrimaryKeyDefinition primaryKey)
	{
		this.columnList = columnList;
		this.primaryKey = primaryKey;
	}

	/** The columns in the order the data dictionary lists them. */
	public List<ColumnDefinition> getColumnList()
	{
		return columnList;
	}

	/** Null when the table has no such column. */
	public ColumnDefinition getColumnDefinitionByName(String columnName)
	{
		return columnList.stream().filter(column -> column.getColumnName().equals(columnName)).findFirst().orElse(null);
	}

	public PrimaryKeyDefinition getPrimaryKey()
	{
		return primaryKey;
	}
}
