/* Stand-in for the distributed time-series database access (outside code, not served by any registry): the database that settings name (distdb.dialect, distdb.url, .user, .password). */
package com.zoho.distdb;

import com.adventnet.db.adapter.DBAdapter;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstructionException;
import com.zoho.commons.util.ZCLProperties;

import java.sql.Connection;
import java.sql.SQLException;

public final class DistDBDataAccess
{
	private DistDBDataAccess()
	{
	}

	public static DBAdapter getDBAdapter()
	{
		return new DBAdapter(ZCLProperties.getString("distdb.dialect"));
	}

	public static String getSelectSQL(Query query) throws QueryConstructionException
	{
		return getDBAdapter().getSQLGenerator().getSQL(query);
	}

	public static Connection getConnection() throws SQLException
	{
		return RelationalAPI.openConnection("distdb.");
	}
}
