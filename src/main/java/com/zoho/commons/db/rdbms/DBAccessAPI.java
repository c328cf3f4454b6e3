/*
 * Offers a few reads and writes on the master database through the query model. getDataObject
 * splits each result row into per-table rows, update inserts every row of a data object, and
 * delete and getUpdateStatement run write queries. All writes go through UpdateStatement, and the
 * SQL text always comes from the QueryConstructor of the configured database type. Library
 * failures surface as ZCLSQLException, or as DataAccessException from update.
 */
package com.zoho.commons.db.rdbms;

import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.zoho.commons.db.rdbms.options.SelectQueryOptions;
import com.zoho.commons.db.rdbms.options.WriteQueryOptions;
import com.zoho.commons.exception.sql.ZCLSQLException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Reads and writes rows on the master database. Each call builds its SQL by the QueryConstructor of
 * the database, binds its values as parameters and closes what it opens; inside a transaction its
 * connection is the transaction's.
 */
public class DBAccessAPI
{
    /**
     * One shared instance with no state of its own; each call passes it along to the connections
     * and statements it opens.
     */
    private static final DBAccessAPI NO_MODULE_INSTANCE = new DBAccessAPI();

    public static DBAccessAPI getNoModuleInstance()
    {
        return NO_MODULE_INSTANCE;
    }

    /**
     * The rows of the select per table, each row once. A table whose selected columns are all null
     * in a result row (a left join that found nothing) gives no row for it.
     */
    public DataObject getDataObject(SelectQuery query) throws ZCLSQLException
    {
        WritableDataObject dataObject = new WritableDataObject();
        // Keys of the rows already added, each key being the table name plus the column values, so
        // a base row repeated by a one-to-many join is added only once. For example, an order
        // joined to three items gives three result rows but only one order row.
        Set<List<Object>> added = new HashSet<>();
        try (Connection conn = Connection.getConnection(DataSource._MASTER, this))
        {
            // Built with default options, so there are no hints and the lock type is NONE.
            String sql = QueryConstructor.getInstance().getSelectSql(query, SelectQueryOptions.newInstance());
            // The code reads result column i+1 as the i-th select column, so this list's order
            // must match the select list of the SQL.
            List<Column> columns = query.getSelectColumns();
            try (DataSet dataSet = conn.executeQuery(query, sql))
            {
                while (dataSet.next())
                {
                    // One Row for each table alias in this result row, in the order the aliases
                    // first appear among the select columns.
                    Map<String, Row> rows = new LinkedHashMap<>();
                    for (int i = 0; i < columns.size(); i++)
                    {
                        // The Row takes the name of the query table whose alias matches, or the
                        // alias itself when no table has that alias; JDBC columns start at 1,
                        // hence i + 1.
                        rows.computeIfAbsent(columns.get(i).getTableAlias(), alias -> new Row(query.getTableList().stream()
                                .filter(table -> table.getTableAlias().equals(alias)).findFirst().map(Table::getTableName).orElse(alias)))
                                .set(columns.get(i).getColumnName(), dataSet.getValue(i + 1));
                    }
                    for (Row row : rows.values())
                    {
                        // A row whose values are all null is skipped before any key is recorded;
                        // otherwise added.add is true only the first time this table and these
                        // values are seen.
                        if (row.getValues().values().stream().anyMatch(Objects::nonNull) && added.add(Arrays.asList(row.getTableName(), row.getValues())))
                        {
                            dataObject.addRow(row);
                        }
                    }
                }
            }
        }
        catch (SQLException | QueryConstructionException | MetaDataException e)
        {
            throw ZCLSQLException.getException(e);
        }
        return dataObject;
    }

    /**
     * Inserts the rows the data object holds, table by table.
     */
    public void update(DataObject dataObject) throws DataAccessException
    {
        try
        {
            // The data object must be a WritableDataObject, because only that class gives the
            // table names; any other class fails this cast.
            for (String tableName : ((WritableDataObject) dataObject).getTableNames())
            {
                Iterator<Row> rows = dataObject.getRows(tableName);
                while (rows.hasNext())
                {
                    // The column keys keep the row's own column order, so the placeholders of the
                    // built SQL and the bound values line up.
                    Map<Column, Object> values = new LinkedHashMap<>();
                    rows.next().getValues().forEach((columnName, value) -> values.put(Column.getColumn(tableName, columnName), value));
                    // Runs one INSERT per row, each on its own statement, as soon as that row's
                    // SQL is built; an exception stops the loop at that row.
                    execute(QueryConstructor.getInstance().getInsertSql(tableName, values, WriteQueryOptions.newInstance()), new ArrayList<>(values.entrySet()));
                }
            }
        }
        catch (QueryConstructionException | ZCLSQLException e)
        {
            // Both kinds of failure reach the caller as DataAccessException, which keeps the
            // original message and cause.
            throw new DataAccessException(e.getMessage(), e);
        }
    }

    /**
     * Deletes the rows the query matches; gives their count.
     */
    public int delete(DeleteQuery query) throws ZCLSQLException
    {
        try
        {
            // The values come from the relational API's getParameters for this query and are bound
            // in that order; the result is the count executeUpdate returns.
            return execute(QueryConstructor.getInstance().getDeleteSql(query, WriteQueryOptions.newInstance()), QueryConstructor.REL_API.getParameters(query));
        }
        catch (QueryConstructionException e)
        {
            throw ZCLSQLException.getException(e);
        }
    }

    /**
     * The statement of the update; the caller runs it with executeUpdate() and closes it.
     */
    public UpdateStatement getUpdateStatement(UpdateQuery query) throws ZCLSQLException
    {
        // The SQL is built and the statement is opened right here; if building fails, the
        // constructor closes the statement before it throws.
        return new UpdateStatement(this, query);
    }

    private int execute(String sql, List<Map.Entry<Column, Object>> params) throws ZCLSQLException
    {
        // try-with-resources closes the statement even when executeUpdate throws.
        try (UpdateStatement statement = new UpdateStatement(this, sql, params))
        {
            return statement.executeUpdate();
        }
    }
}
