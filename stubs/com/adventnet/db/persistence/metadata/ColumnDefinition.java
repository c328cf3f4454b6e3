/* Stand-in for the relational framework's column definition (outside code, not served by any registry). */
package com.adventnet.db.persistence.metadata;

public class ColumnDefinition
{
	private final String columnName;
	private final String dataType;
	private final int sqlType;

	public ColumnDefinition(String columnName, String dataType, int sqlType)
	{
		this.columnName = columnName;
		this.dataType = dataType;
		this.sqlType = sqlType;
	}

	public String getColumnName()
	{
		return columnName;
	}

	/** The data type's name: a basic one (BIGINT, CHAR, ...) or a user-defined one. */
	public String getDataType()
	{
		return dataType;
	}

	/** The java.sql type values of this column are bound as. */
	public int getSQLType()
	{
		return sqlType;
	}
}
