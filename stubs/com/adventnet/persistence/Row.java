/* Stand-in for the persistence framework's table row (outside code, not served by any registry): column values by name. */
package com.adventnet.persistence;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Row
{
	private final String tableName;
	private final Map<String, Object> values = new LinkedHashMap<>();

	public Row(String tableName)
	{
		this.tableName = tableName;
	}

	public String getTableName()
	{
		return tableName;
	}

	public void set(String columnName, Object value)
	{
		values.put(columnName, value);
	}

	public Object get(String columnName)
	{
		return values.get(columnName);
	}

	public String getString(String columnName)
	{
		Object value = get(columnName);
		return value == null ? null : value.toString();
	}

	public Long getLong(String columnName)
	{
		Object value = get(columnName);
		return value == null ? null : ((Number) value).longValue();
	}

	public Integer getInt(String columnName)
	{
		Object value = get(columnName);
		return value == null ? null : ((Number) value).intValue();
	}

	/** The columns set, in the order they were set. */
	public Map<String, Object> getValues()
	{
		return Collections.unmodifiableMap(values);
	}
}
