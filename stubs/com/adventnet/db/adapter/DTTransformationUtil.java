/*
 * Stand-in for the relational framework's data type transformation (outside code, not served by any
 * registry): the data dictionary declares no transformation, so a user-defined type's value is bound
 * as given, by its adapter's type.
 */
package com.adventnet.db.adapter;

public final class DTTransformationUtil
{
	private DTTransformationUtil()
	{
	}

	public static Object transform(String tableName, String columnName, Object value, String dataType, String dbType) throws Exception
	{
		return value;
	}
}
