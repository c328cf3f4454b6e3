/*
 * Stand-in for the relational framework's API (outside code, not served by any registry): SQL from
 * the query model by the generator of the database that settings name (db.dialect: mysql, postgres
 * or mssql), and JDBC connections to it (db.<dialect>.url, .user, .password), settings read through
 * the library's properties. A connection taken while a transaction is open on the thread is that
 * transaction's one connection: it commits or rolls back when the transaction completes, and closing
 * it before then does nothing.
 */
package com.adventnet.db.api;

import com.adventnet.db.adapter.DBAdapter;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.zoho.commons.util.ZCLProperties;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

public final class RelationalAPI
{
	private static final RelationalAPI INSTANCE = new RelationalAPI();

	private final Map<Transaction, Connection> transactionConnections = new ConcurrentHashMap<>();

	private RelationalAPI()
	{
	}

	public static RelationalAPI getInstance()
	{
		return INSTANCE;
	}

	public DBAdapter getDBAdapter()
	{
		return new DBAdapter(ZCLProperties.getString("db.dialect"));
	}

	public String getSelectSQL(Query query) throws QueryConstructionException
	{
		return getDBAdapter().getSQLGenerator().getSQL(query);
	}

	/** The columns and values that the placeholders of the query's SQL stand for, in order. */
	public List<Map.Entry<Column, Object>> getParameters(Query query) throws QueryConstructionException
	{
		List<Map.Entry<Column, Object>> params = new ArrayList<>();
		getDBAdapter().getSQLGenerator().getSQL(query, params);
		return params;
	}

	public String getInsertSQL(String tableName, Map<Column, Object> values) throws QueryConstructionException
	{
		return getDBAdapter().getSQLGenerator().getSQLForInsert(tableName, values);
	}

	public String getUpdateSQL(UpdateQuery query) throws QueryConstructionException
	{
		return getSelectSQL(query);
	}

	public String getUpdateSQL(String tableName, Map<Column, Object> values, Criteria criteria) throws QueryConstructionException
	{
		UpdateQuery query = new UpdateQueryImpl(tableName);
		query.getUpdateColumns().putAll(values);
		query.setCriteria(criteria);
		return getSelectSQL(query);
	}

	public String getDeleteSQL(DeleteQuery query) throws QueryConstructionException
	{
		return getSelectSQL(query);
	}

	public String getDeleteSQL(String tableName, Criteria criteria) throws QueryConstructionException
	{
		DeleteQuery query = new DeleteQueryImpl(tableName);
		query.setCriteria(criteria);
		return getSelectSQL(query);
	}

	/** Puts, in place of each * column of the select, the columns the data dictionary gives its table; the query itself changes. */
	public Query getModifiedQuery(Query query) throws MetaDataException
	{
		SelectQuery select = (SelectQuery) query;
		List<Column> columns = select.getSelectColumns();
		for (int i = columns.size() - 1; i >= 0; i--)
		{
			String alias = columns.get(i).getTableAlias();
			if ("*".equals(columns.get(i).getColumnName()))
			{
				String tableName = select.getTableList().stream().filter(table -> table.getTableAlias().equals(alias)).findFirst().map(Table::getTableName).orElse(alias);
				TableDefinition definition = MetaDataUtil.getTableDefinitionByName(tableName);
				if (definition == null)
				{
					throw new MetaDataException("No data dictionary entry for " + tableName, null);
				}
				columns.remove(i);
				columns.addAll(i, definition.getColumnList().stream().map(column -> Column.getColumn(alias, column.getColumnName())).collect(Collectors.toList()));
			}
		}
		return query;
	}

	public Connection getConnection() throws SQLException, SystemException, RollbackException
	{
		String settings = "db." + getDBAdapter().getDBType() + ".";
		Transaction transaction = DataAccess.getTransactionManager().getTransaction();
		if (transaction == null)
		{
			return openConnection(settings);
		}
		Connection joined = transactionConnections.get(transaction);
		if (joined == null)
		{
			Connection connection = openConnection(settings);
			connection.setAutoCommit(false);
			transaction.registerSynchronization(new Synchronization()
			{
				@Override
				public void beforeCompletion()
				{
				}

				@Override
				public void afterCompletion(int status)
				{
					transactionConnections.remove(transaction);
					try (connection)
					{
						if (status == Status.STATUS_COMMITTED)
						{
							connection.commit();
						}
						else
						{
							connection.rollback();
						}
					}
					catch (SQLException e)
					{
						throw new IllegalStateException(e);
					}
				}
			});
			joined = (Connection) Proxy.newProxyInstance(RelationalAPI.class.getClassLoader(), new Class<?>[] {Connection.class},
					(proxy, method, args) -> method.getName().equals("close") ? null : invoke(connection, method, args));
			transactionConnections.put(transaction, joined);
		}
		return joined;
	}

	private static Object invoke(Connection connection, Method method, Object[] args) throws Throwable
	{
		try
		{
			return method.invoke(connection, args);
		}
		catch (InvocationTargetException e)
		{
			throw e.getCause();
		}
	}

	/** A new connection by the settings that start with the prefix: url, user, password. */
	public static Connection openConnection(String settingsPrefix) throws SQLException
	{
		return DriverManager.getConnection(ZCLProperties.getString(settingsPrefix + "url"), ZCLProperties.getString(settingsPrefix + "user"),
				ZCLProperties.getString(settingsPrefix + "password"));
	}

	public DataSet executeQuery(String sql, Connection connection) throws SQLException
	{
		Statement statement = connection.createStatement();
		try
		{
			return new DataSet(statement, statement.executeQuery(sql));
		}
		catch (SQLException e)
		{
			statement.close();
			throw e;
		}
	}

	public boolean execute(Connection connection, String sql) throws SQLException
	{
		try (Statement statement = connection.createStatement())
		{
			return statement.execute(sql);
		}
	}

	/** Binds the value as the java.sql type; a value of a column of no known type (Types.OTHER) is bound as it is. */
	public void setValue(PreparedStatement ps, int index, int sqlType, Object value) throws SQLException
	{
		if (value == null)
		{
			ps.setNull(index, sqlType);
		}
		else if (sqlType == java.sql.Types.OTHER)
		{
			ps.setObject(index, value);
		}
		else
		{
			ps.setObject(index, value, sqlType);
		}
	}
}
