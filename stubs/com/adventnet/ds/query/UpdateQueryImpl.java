/* Stand-in for the relational framework's update query (outside code, not served by any registry). */
package com.adventnet.ds.query;

import java.util.LinkedHashMap;
import java.util.Map;

public class UpdateQueryImpl extends BaseQuery implements UpdateQuery
{
	private final Map<Column, Object> updateColumns = new LinkedHashMap<>();

	public UpdateQueryImpl(String tableName)
	{
		super(Table.getTable(tableName));
	}

	@Override
	public void setUpdateColumn(String columnName, Object value)
	{
		updateColumns.put(Column.getColumn(getTableName(), columnName), value);
	}

	@Override
	public Map<Column, Object> getUpdateColumns()
	{
		return updateColumns;
	}
}
