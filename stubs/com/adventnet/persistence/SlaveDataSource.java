/* Stand-in for the persistence framework's read replica data source (outside code, not served by any registry): connections to the replica that settings name (db.<dialect>.slave.url, .user, .password). */
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.SQLException;

public class SlaveDataSource
{
	public Connection getConnection() throws SQLException
	{
		return RelationalAPI.openConnection("db." + RelationalAPI.getInstance().getDBAdapter().getDBType() + ".slave.");
	}
}
