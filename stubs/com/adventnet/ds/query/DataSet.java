/* Stand-in for the relational framework's data set (outside code, not served by any registry): the rows of a select, read in turn. */
package com.adventnet.ds.query;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DataSet implements AutoCloseable
{
	private final Statement statement;
	private final ResultSet resultSet;

	public DataSet(Statement statement, ResultSet resultSet)
	{
		this.statement = statement;
		this.resultSet = resultSet;
	}

	public boolean next() throws SQLException
	{
		return resultSet.next();
	}

	/** The value of the current row's column, from 1. */
	public Object getValue(int columnIndex) throws SQLException
	{
		return resultSet.getObject(columnIndex);
	}

	/** Closes the statement, and with it the rows. */
	@Override
	public void close() throws SQLException
	{
		statement.close();
	}
}
