/* Stand-in for the relational framework's primary key definition (outside code, not served by any registry). */
package com.adventnet.db.persistence.metadata;

import java.util.List;

public class PrimaryKeyDefinition
{
	private final List<String> columnList;

	public PrimaryKeyDefinition(List<String> columnList)
	{
		this.columnList = columnList;
	}

	/** The key's column names, in key order. */
	public List<String> getColumnList()
	{
		return columnList;
	}
}
