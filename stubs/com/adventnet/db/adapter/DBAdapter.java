/* Stand-in for the relational framework's database adapter (outside code, not served by any registry): a database type (mysql, postgres, mssql) and its SQL generator. */
package com.adventnet.db.adapter;

import com.adventnet.sas.ds.mysql.SASMysqlSQLGenerator;
import com.adventnet.sas.ds.postgres.SASPGSQLGenerator;

public class DBAdapter
{
	private final String dbType;
	private final SQLGenerator sqlGenerator;

	public DBAdapter(String dbType)
	{
		this.dbType = dbType;
		this.sqlGenerator = switch (dbType)
		{
			case "mysql" -> new SASMysqlSQLGenerator();
			case "postgres" -> new SASPGSQLGenerator();
			case "mssql" -> new SQLGenerator()
			{
				/** SQL Server's lock, the hint the library's SQL Server constructor writes for an exclusive lock. */
				@Override
				protected String getTableLockHint()
				{
					return " WITH (HOLDLOCK, UPDLOCK) ";
				}
			};
			default -> throw new IllegalArgumentException("Unknown database type " + dbType);
		};
	}

	public String getDBType()
	{
		return dbType;
	}

	public SQLGenerator getSQLGenerator()
	{
		return sqlGenerator;
	}
}
