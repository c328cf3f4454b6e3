/* Stand-in for the relational framework's MySQL SQL generator (outside code, not served by any registry): names in backticks, LIMIT for a row range. */
package com.adventnet.sas.ds.mysql;

import com.adventnet.db.adapter.SQLGenerator;
import com.adventnet.ds.query.Range;

public class SASMysqlSQLGenerator extends SQLGenerator
{
	@Override
	public String getDBSpecificTableName(String tableName)
	{
		return "`" + tableName + "`";
	}

	@Override
	public String getDBSpecificColumnName(String columnName)
	{
		return "`" + columnName + "`";
	}

	@Override
	protected String getRangeClause(Range range)
	{
		return " LIMIT " + range.getStartIndex() + ", " + range.getNumOfObjects();
	}
}
