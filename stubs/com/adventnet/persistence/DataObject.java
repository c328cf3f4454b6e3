/* Stand-in for the persistence framework's data object (outside code, not served by any registry): rows per table. */
package com.adventnet.persistence;

import java.util.Iterator;

public interface DataObject
{
	void addRow(Row row) throws DataAccessException;

	/** The first row of the table, or null. */
	Row getRow(String tableName) throws DataAccessException;

	Iterator<Row> getRows(String tableName) throws DataAccessException;

	/** The column's values over the table's rows, in row order. */
	Iterator<Object> get(String tableName, String columnName) throws DataAccessException;
}
