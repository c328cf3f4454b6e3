/*
 * Builds SQL strings for select, union, insert, update and delete requests, mostly by delegating
 * to REL_API and then letting subclass hooks splice dialect-specific text into the generated
 * string. The write paths share one shape: generate the statement and trim it, hand the
 * StringBuilder to insertQueryHints so hints are placed in it, then pass the result through
 * logSql, which logs at FINE and returns it unchanged. The insert-from-select variants write and
 * validate the column list themselves. The time-series variants do the same against the
 * DistDBDataAccess generator instead of REL_API. Subclasses supply the lock clause table, hint
 * placement, multi-table delete text and series-column update clauses.
 */
package com.zoho.commons.db.rdbms;

import com.adventnet.db.adapter.SQLGenerator;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UpdateQuery;
import com.zoho.commons.db.rdbms.datatype.Series;
import com.zoho.commons.db.rdbms.options.LockType;
import com.zoho.commons.db.rdbms.options.QueryHint;
import com.zoho.commons.db.rdbms.options.SelectQueryOptions;
import com.zoho.commons.db.rdbms.options.UnionQueryOptions;
import com.zoho.commons.db.rdbms.options.WriteQueryOptions;
import com.zoho.commons.exception.ZCLException;
import com.zoho.distdb.DistDBDataAccess;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractQueryConstructor implements QueryConstructor
{
    protected static final Logger LOGGER = Logger.getLogger(AbstractQueryConstructor.class.getName());
    /**
     * Lock clause text per LockType, fixed by the subclass at construction. This class never reads
     * it; subclasses use it when adding locks to select SQL.
     */
    protected final Map<LockType, String> lockStrings;

    protected AbstractQueryConstructor(final Map<LockType, String> lockStrings)
    {
        this.lockStrings = lockStrings;
    }

    @Override
    public String getSelectSql(SelectQuery query, SelectQueryOptions queryOptions) throws QueryConstructionException, MetaDataException, SQLException
    {
        // A select column named "*" (in any case) causes the query to be replaced by the result of
        // REL_API.getModifiedQuery before generation. queryOptions is not consulted here, so
        // subclasses apply locks or other options to the returned string.
        if (query.getSelectColumns().stream().anyMatch(e -> e.getColumnName() != null && e.getColumnName().equalsIgnoreCase("*")))
        {
            query = (SelectQuery) REL_API.getModifiedQuery(query);
        }

        return REL_API.getSelectSQL(query).trim();
    }

    @Override
    public String getUnionSql(UnionQuery unionQuery, UnionQueryOptions queryOptions) throws QueryConstructionException, MetaDataException
    {
        return REL_API.getSelectSQL(unionQuery).trim();
    }

    @Override
    public String getExplainSelectSQL(SelectQuery query, SelectQueryOptions queryOptions) throws QueryConstructionException, SQLException, MetaDataException
    {
        // Calls getSelectSql through dynamic dispatch, so a subclass override shapes the statement
        // being explained; for example "SELECT a FROM T" becomes "EXPLAIN SELECT a FROM T".
        return logSql("EXPLAIN " + getSelectSql(query, queryOptions));
    }

    @Override
    public String getInsertSql(String tableName, Map<Column, Object> insertValues, WriteQueryOptions queryOptions) throws QueryConstructionException
    {
        StringBuilder sqlBuilder = new StringBuilder(REL_API.getInsertSQL(tableName, insertValues).trim());
        // Hints are placed into the already trimmed statement in place, at a position the subclass
        // chooses.
        insertQueryHints(sqlBuilder, queryOptions.getQueryHints());

        return logSql(sqlBuilder.toString());
    }

    @Override
    public String getInsertSql(final String tableName, final List<String> insertColumns, final SelectQuery selectQuery) throws SQLException, QueryConstructionException, MetaDataException
    {
        SQLGenerator sqlGenerator = REL_API.getDBAdapter().getSQLGenerator();

        StringBuilder sqlBuilder = new StringBuilder("INSERT INTO ");
        sqlBuilder.append(sqlGenerator.getDBSpecificTableName(tableName)).append(" (");
        // Names are compared after trimming and case-sensitively, so "id" and " id " count as
        // duplicates while "ID" and "id" do not. The duplicate check runs before the blank or "*"
        // check, which rejects such a name on its first appearance.
        Set<String> columnSet = new HashSet<>();
        for (int i = 0; i < insertColumns.size(); i++)
        {
            String columnName = insertColumns.get(i).trim();

            if (!columnSet.add(columnName))
            {
                throw new ZCLException("Duplicate column name found " + columnName);
            }

            if (columnName.isBlank() || columnName.equalsIgnoreCase("*"))
            {
                throw new ZCLException("Unexpected column name " + columnName);
            }

            sqlBuilder.append(sqlGenerator.getDBSpecificColumnName(columnName));

            // The separator is written between names only, so ["id", "name"] gives "INSERT INTO T
            // (id, name) SELECT ..." with names as rendered by the SQL generator. An empty list
            // yields "()".
            if (i != insertColumns.size() - 1)
            {
                sqlBuilder.append(", ");
            }
        }
        sqlBuilder.append(") ");
        // Unlike the other write paths, no query hints are inserted here, and the select text is
        // appended untrimmed.
        sqlBuilder.append(REL_API.getSelectSQL(selectQuery));

        return logSql(sqlBuilder.toString());
    }

    @Override
    public String getUpdateSql(final Connection conn, final UpdateQuery query, final WriteQueryOptions queryOptions) throws QueryConstructionException, MetaDataException, SQLException
    {
        Map<Column, Object> updateColumnVsValue = query.getUpdateColumns();
        // The LinkedHashMap keeps the series columns in the same order as the update columns.
        Map<Column, Series> seriesColumnVsValue = new LinkedHashMap<>();
        for (Map.Entry<Column, Object> entry : updateColumnVsValue.entrySet())
        {
            // Each Series value is collected, and its entry in the map returned by
            // getUpdateColumns is overwritten with the prepared-statement placeholder. The generic
            // generator therefore sees a plain placeholder, and the subclass adds the
            // series-specific clause afterwards.
            if (entry.getValue() instanceof Series)
            {
                seriesColumnVsValue.put(entry.getKey(), (Series) entry.getValue());
                entry.setValue(QueryConstants.PREPARED_STMT_CONST);
            }
        }

        StringBuilder sqlBuilder = new StringBuilder(REL_API.getUpdateSQL(query).trim());
        // Hints go in before the series clause is appended, so a hint position refers to the
        // generated UPDATE text alone.
        insertQueryHints(sqlBuilder, queryOptions.getQueryHints());

        if (!seriesColumnVsValue.isEmpty())
        {
            addSeriesColumnUpdateClause(conn, sqlBuilder, query, seriesColumnVsValue);
        }

        return logSql(sqlBuilder.toString());
    }

    @Override
    public String getUpdateSql(String tableName, Map<Column, Object> updateValues, Criteria criteria, WriteQueryOptions queryOptions) throws QueryConstructionException
    {
        StringBuilder sqlBuilder = new StringBuilder(REL_API.getUpdateSQL(tableName, updateValues, criteria).trim());
        insertQueryHints(sqlBuilder, queryOptions.getQueryHints());
        return logSql(sqlBuilder.toString());
    }

    @Override
    public String getDeleteSql(DeleteQuery query, WriteQueryOptions queryOptions) throws QueryConstructionException
    {
        StringBuilder sqlBuilder;
        // ZCLDeleteQueryImpl queries are built by the dialect-specific method, which the MSSQL
        // subclass rejects as a multi-table delete. Every other DeleteQuery goes through REL_API.
        if (query instanceof ZCLDeleteQueryImpl)
        {
            sqlBuilder = getDeleteSql((ZCLDeleteQueryImpl) query);
        }
        else
        {
            sqlBuilder = new StringBuilder(REL_API.getDeleteSQL(query).trim());
        }
        insertQueryHints(sqlBuilder, queryOptions.getQueryHints());

        return logSql(sqlBuilder.toString());
    }

    @Override
    public String getDeleteSql(String tableName, Criteria criteria, WriteQueryOptions queryOptions) throws QueryConstructionException
    {
        StringBuilder sqlBuilder = new StringBuilder(REL_API.getDeleteSQL(tableName, criteria).trim());
        insertQueryHints(sqlBuilder, queryOptions.getQueryHints());
        return logSql(sqlBuilder.toString());
    }

    @Override
    public String getInsertSqlForTimeSeriesDB(String tableName, Map<Column, Object> values) throws QueryConstructionException
    {
        // Uses the distributed database's SQL generator rather than REL_API, and inserts no hints.
        return logSql(DistDBDataAccess.getDBAdapter().getSQLGenerator()
                .getSQLForInsert(tableName, values));
    }

    @Override
    public String getInsertSqlForTimeSeriesDB(final String tableName, final List<String> columns, final SelectQuery selectQuery) throws QueryConstructionException, MetaDataException
    {
        SQLGenerator sqlGenerator = DistDBDataAccess.getDBAdapter().getSQLGenerator();

        StringBuilder sqlBuilder = new StringBuilder("INSERT INTO ");
        sqlBuilder.append(sqlGenerator.getDBSpecificTableName(tableName)).append(" (");
        // Same column validation as the relational insert-from-select above, including the
        // trimming, duplicate and blank or "*" rules.
        Set<String> columnSet = new HashSet<>();
        for (int i = 0; i < columns.size(); i++)
        {
            String columnName = columns.get(i).trim();
            if (!columnSet.add(columnName))
            {
                throw new ZCLException("Duplicate column name found " + columnName);
            }

            if (columnName.isBlank() || columnName.equalsIgnoreCase("*"))
            {
                throw new ZCLException("Unexpected column name " + columnName);
            }

            sqlBuilder.append(sqlGenerator.getDBSpecificColumnName(columnName));

            if (i != columns.size() - 1)
            {
                sqlBuilder.append(", ");
            }
        }
        sqlBuilder.append(") ");
        // A QueryConstructionException passes through unchanged. Any other exception from
        // DistDBDataAccess is wrapped in one with the same message and the original as its cause,
        // keeping to this method's declared exceptions.
        try
        {
            sqlBuilder.append(DistDBDataAccess.getSelectSQL(selectQuery));
        }
        catch (QueryConstructionException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new QueryConstructionException(e.getMessage(), e);
        }

        return logSql(sqlBuilder.toString());
    }

    //ABSTRACT METHODS
    protected abstract StringBuilder getDeleteSql(ZCLDeleteQueryImpl query) throws QueryConstructionException;

    /**
     * Overload that takes an explicit insertion position within the builder; it is not called in
     * this class.
     */
    protected abstract void insertQueryHints(StringBuilder stringBuilder, List<QueryHint> queryHints, int position);

    protected abstract void insertQueryHints(StringBuilder stringBuilder, List<QueryHint> queryHints);

    /**
     * Called by getUpdateSql only when at least one update value is a Series. It receives the
     * builder after hints are inserted, together with the collected series columns in update
     * order; conn is passed through for subclasses that need the database.
     */
    protected abstract void addSeriesColumnUpdateClause(final Connection conn, final StringBuilder stringBuilder, final UpdateQuery updateQuery, final Map<Column, Series> updateColumnVsSeriesData) throws QueryConstructionException, MetaDataException, SQLException;

    /**
     * Logs at FINE and returns its argument unchanged, so callers can wrap their return expression
     * in it.
     */
    protected String logSql(final String sql)
    {
        LOGGER.log(Level.FINE, "[ZCL] - SQL : {0}", sql);
        return sql;
    }
}
