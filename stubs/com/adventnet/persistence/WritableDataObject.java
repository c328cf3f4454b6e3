/* Stand-in for the persistence framework's writable data object (outside code, not served by any registry). */
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WritableDataObject implements DataObject
{
	private final Map<String, List<Row>> rowsPerTable = new LinkedHashMap<>();

	@Override
	public void addRow(Row row)
	{
		rowsPerTable.computeIfAbsent(row.getTableName(), t -> new ArrayList<>()).add(row);
	}

	@Override
	public Row getRow(String tableName)
	{
		List<Row> rows = rowsPerTable.get(tableName);
		return rows == null || rows.isEmpty() ? null : rows.get(0);
	}

	@Override
	public Iterator<Row> getRows(String tableName)
	{
		return rowsPerTable.getOrDefault(tableName, List.of()).iterator();
	}

	@Override
	public Iterator<Object> get(String tableName, String columnName)
	{
		return rowsPerTable.getOrDefault(tableName, List.of()).stream().map(row -> row.get(columnName)).iterator();
	}

	/** The tables that hold rows, in the order their first row was added. */
	public Iterable<String> getTableNames()
	{
		return rowsPerTable.keySet();
	}
}
