/*
 * A write statement on a master connection that the superclass provides. One constructor builds
 * the SQL and the values from an UpdateQuery, while the other takes both ready-made. executeUpdate
 * prepares the statement on its first run, binds every value and runs it. The caller closes the
 * statement; DBAccessAPI runs its inserts, deletes and updates through it.
 */
package com.zoho.commons.db.rdbms;

import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.UpdateQuery;
import com.zoho.commons.db.rdbms.options.WriteQueryOptions;
import com.zoho.commons.exception.sql.ZCLSQLException;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A write on the master database: an update query's SQL, or given SQL with the columns and values
 * its placeholders stand for. A value of a column the data dictionary knows is bound by setValue with
 * that table and column, any other as it is.
 */
public class UpdateStatement extends Statement
{
    private final String sql;
    /**
     * The column and the value for each placeholder, in placeholder order; the column decides how
     * its value is bound.
     */
    private final List<Map.Entry<Column, Object>> params;

    UpdateStatement(DBAccessAPI dbAccess, UpdateQuery query) throws ZCLSQLException
    {
        super(DataSource._MASTER, dbAccess);
        try
        {
            // Passes the superclass's conn, so the builder gets the connection that the statement
            // will run on.
            sql = QueryConstructor.getInstance().getUpdateSql(conn, query, WriteQueryOptions.newInstance());
            params = QueryConstructor.REL_API.getParameters(query);
            // The series clause can put the update's criteria ahead of it again (the CTE that
            // numbers the rows): their values, the last ones, are then bound first too.
            int repeated = (int) sql.chars().filter(c -> c == '?').count() - params.size();
            // For example, with 5 placeholders and params [s, x, y], repeated is 2, so [x, y] is
            // copied to the front, giving [x, y, s, x, y]; when repeated is 0, nothing is added.
            params.addAll(0, new ArrayList<>(params.subList(params.size() - repeated, params.size())));
        }
        catch (QueryConstructionException | MetaDataException | SQLException | RuntimeException e)
        {
            // Closed here because the caller never receives the object and so can't close it.
            close();
            throw handleException(e);
        }
    }

    UpdateStatement(DBAccessAPI dbAccess, String sql, List<Map.Entry<Column, Object>> params) throws ZCLSQLException
    {
        super(DataSource._MASTER, dbAccess);
        this.sql = sql;
        this.params = params;
    }

    /** The count of rows written. */
    public int executeUpdate() throws ZCLSQLException
    {
        try
        {
            // Prepared only once per object, so a second executeUpdate reuses the statement and
            // binds the same values again.
            if (ps == null)
            {
                ps = conn.prepareStatement(sql);
            }
            for (int i = 0; i < params.size(); i++)
            {
                Column column = params.get(i).getKey();
                // Columns the data dictionary knows are bound through setValue by their table and
                // column; any other column is bound with Types.OTHER instead of a dictionary type.
                TableDefinition definition = MetaDataUtil.getTableDefinitionByName(column.getTableName());
                if (definition != null && definition.getColumnDefinitionByName(column.getColumnName()) != null)
                {
                    setValue(i + 1, column.getTableName(), column.getColumnName(), params.get(i).getValue());
                }
                else
                {
                    QueryConstructor.REL_API.setValue(ps, i + 1, Types.OTHER, params.get(i).getValue());
                }
            }
            // Gives the driver's count of rows written; this method never closes the statement, so
            // the caller still has to close it.
            return ps.executeUpdate();
        }
        catch (SQLException | MetaDataException e)
        {
            throw handleException(e);
        }
    }
}
