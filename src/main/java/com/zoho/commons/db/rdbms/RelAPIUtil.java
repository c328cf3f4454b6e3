/*
 * Runs a read query on a given JDBC connection. It prepares the SQL, binds the query's values with
 * the types the data dictionary gives their columns, and returns a DataSet over the still-open
 * result.
 */
package com.zoho.commons.db.rdbms;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.util.TypeUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

final class RelAPIUtil
{
    private RelAPIUtil()
    {
    }

    /**
     * Runs the query's SQL with its values bound in order, each by the type the data dictionary gives
     * its column. Closing the DataSet closes the statement.
     */
    static DataSet execute(java.sql.Connection conn, Query query, String sql, DBAccessAPI dbAccessInstance) throws SQLException, QueryConstructionException
    {
        // Not put in try-with-resources, because the DataSet that is returned must keep the
        // statement open; only a failure closes the statement here.
        PreparedStatement ps = conn.prepareStatement(sql);
        try
        {
            List<Map.Entry<Column, Object>> params = QueryConstructor.REL_API.getParameters(query);
            for (int i = 0; i < params.size(); i++)
            {
                Column column = params.get(i).getKey();
                // Sets the column's type from the dictionary so that setValue below converts the
                // value by that type.
                TypeUtil.setType(column.getTableName(), column);
                // JDBC placeholders start at 1, so value i goes to placeholder i + 1.
                QueryConstructor.REL_API.setValue(ps, i + 1, column.getType(), params.get(i).getValue());
            }
            return new DataSet(ps, ps.executeQuery());
        }
        catch (SQLException | QueryConstructionException | RuntimeException e)
        {
            ps.close();
            // Rethrown unchanged; the multi-catch keeps the checked types this method declares.
            throw e;
        }
    }
}
