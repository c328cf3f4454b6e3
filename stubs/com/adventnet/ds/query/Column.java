/*
 * Stand-in for the relational framework's query column (outside code, not served by any registry): a
 * column of a table (by name or alias), with the java.sql type the data dictionary gives it.
 */
package com.adventnet.ds.query;

import java.sql.Types;
import java.util.Objects;

public class Column
{
	private final String tableAlias;
	private final String columnName;
	private int type = Types.OTHER;

	public Column(String tableAlias, String columnName)
	{
		this.tableAlias = tableAlias;
		this.columnName = columnName;
	}

	public static Column getColumn(String tableAlias, String columnName)
	{
		return new Column(tableAlias, columnName);
	}

	public String getTableAlias()
	{
		return tableAlias;
	}

	public String getTableName()
	{
		return tableAlias;
	}

	public String getColumnName()
	{
		return columnName;
	}

	/** Types.OTHER until TypeUtil.setType finds the column in the data dictionary. */
	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof Column && Objects.equals(tableAlias, ((Column) other).tableAlias) && Objects.equals(columnName, ((Column) other).columnName);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(tableAlias, columnName);
	}
}
