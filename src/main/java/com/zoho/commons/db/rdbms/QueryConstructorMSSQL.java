/*
 * Specializes SQL construction for Microsoft SQL Server. Before select, union and
 * insert-from-select SQL is generated, modifySelectQuery walks the query tree and gives each
 * ranged select that has no sort an ascending sort on its base table's first primary-key column.
 * Lock types from SelectQueryOptions are applied by inserting a WITH table-hint clause right after
 * the base table in the generated FROM text. Explain, upsert, index rename, multi-table delete and
 * series-column updates throw, and write query hints are ignored.
 */
package com.zoho.commons.db.rdbms;

import com.adventnet.db.adapter.SQLGenerator;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UpdateQuery;
import com.zoho.commons.db.rdbms.datatype.Series;
import com.zoho.commons.db.rdbms.options.LockType;
import com.zoho.commons.db.rdbms.options.QueryHint;
import com.zoho.commons.db.rdbms.options.SelectQueryOptions;
import com.zoho.commons.db.rdbms.options.UnionQueryOptions;
import com.zoho.commons.db.rdbms.options.WriteQueryOptions;
import com.zoho.commons.exception.ZCLException;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class QueryConstructorMSSQL extends AbstractQueryConstructor
{
    /**
     * Table hints per lock type: HOLDLOCK keeps the lock until the transaction ends, UPDLOCK takes
     * update locks, NOWAIT fails instead of waiting, and READPAST skips locked rows. NONE maps to
     * an empty string.
     */
    private static final Map<LockType, String> LOCK_STRINGS;

    static
    {
        Map<LockType, String> lockStrings = new HashMap<>();
        lockStrings.put(LockType.SHARED, " WITH (HOLDLOCK, ROWLOCK) ");
        lockStrings.put(LockType.EXCLUSIVE, " WITH (HOLDLOCK, UPDLOCK) ");
        lockStrings.put(LockType.EXCLUSIVE_NOWAIT, " WITH (HOLDLOCK, UPDLOCK, NOWAIT) ");
        lockStrings.put(LockType.EXCLUSIVE_SKIP_LOCKED, " WITH (HOLDLOCK, UPDLOCK, READPAST) ");
        lockStrings.put(LockType.NONE, "");
        LOCK_STRINGS = Collections.unmodifiableMap(lockStrings);
    }

    public QueryConstructorMSSQL()
    {
        super(LOCK_STRINGS);
    }
    
    @Override
    public String getSelectSql(SelectQuery sq, SelectQueryOptions queryOptions) throws QueryConstructionException, MetaDataException, SQLException
    {
        // Adds the default sort columns before the base class generates the SQL, so they appear in
        // the statement.
        modifySelectQuery(sq);
        StringBuilder stringBuilder = new StringBuilder(super.getSelectSql(sq, queryOptions));
        if (queryOptions.getLockType() != LockType.NONE)
        {
            // A lock already set on the query itself takes precedence, and the option's lock type
            // is only logged as ignored.
            if (sq.getLockStatus())
            {
                LOGGER.log(Level.SEVERE, "LockType {0} from QueryOption ignored", queryOptions.getLockType());
            }
            else
            {
                Table baseTable = (Table) sq.getTableList().get(0);
                SQLGenerator sqlGenerator = REL_API.getDBAdapter().getSQLGenerator();
                // Rebuilds the FROM text the generator produces for the first table, adding the
                // alias only when it differs from the table name, then inserts the hint right
                // after its first occurrence. For example, table Emp with alias e and EXCLUSIVE
                // turns "... FROM Emp e WHERE ..." into "... FROM Emp e WITH (HOLDLOCK, UPDLOCK)
                // WHERE ...", with names as quoted by the generator.
                String fromClauseStr = "FROM " + sqlGenerator.getDBSpecificTableName(baseTable.getTableName());
                if (baseTable.getTableAlias() != null && !baseTable.getTableAlias().equals(baseTable.getTableName()))
                {
                    fromClauseStr += " " + sqlGenerator.getDBSpecificTableName(baseTable.getTableAlias());
                }
                int fromClauseIndex = stringBuilder.indexOf(fromClauseStr);
                stringBuilder.insert(fromClauseIndex + fromClauseStr.length(), this.lockStrings.get(queryOptions.getLockType()));
            }
        }
        return logSql(stringBuilder.toString());
    }

    @Override
    public String getUnionSql(UnionQuery unionQuery, UnionQueryOptions queryOptions) throws QueryConstructionException, MetaDataException
    {
        modifyUnionQuery(unionQuery);
        // Both sides of the union, including nested unions, are adjusted before generation.
        return logSql(super.getUnionSql(unionQuery, queryOptions));
    }

    @Override
    public String getExplainSelectSQL(SelectQuery query, SelectQueryOptions queryOptions)
    {
        // The inherited EXPLAIN prefix is not used for this dialect.
        throw new UnsupportedOperationException("MSSQL does not directly support explain query");
    }

    @Override
    public String getExplainAnalyzeSelectSQL(SelectQuery query, SelectQueryOptions queryOptions) throws QueryConstructionException, SQLException, MetaDataException
    {
        throw new ZCLException("Not implemented for MSSQL");
    }

    @Override
    public String getExplainAnalyzeUnionSQL(UnionQuery query, UnionQueryOptions queryOptions) throws QueryConstructionException, MetaDataException
    {
        throw new ZCLException("Not implemented for MSSQL");
    }

    @Override
    public String getInsertSql(final String tableName, final List<String> insertColumns, final SelectQuery selectQuery) throws SQLException, QueryConstructionException, MetaDataException
    {
        // The select that supplies the rows is adjusted the same way as a standalone select.
        modifySelectQuery(selectQuery);
        return super.getInsertSql(tableName, insertColumns, selectQuery);
    }

    @Override
    public String getUpsertSql(String tableName, Map<Column, Object> insertValues, Map<Column, Object> updateValues, WriteQueryOptions queryOptions)
    {
        throw new UnsupportedOperationException("Upsert not implemented for MSSQL");
    }

    @Override
    public String getRenameIndexSql(String tableName, String oldIndexName, String newIndexName)
    {
        throw new ZCLException("Not implemented for MSSQL");
    }

    @Override
    public String getInsertSqlForTimeSeriesDB(final String tableName, final List<String> columns, final SelectQuery selectQuery) throws QueryConstructionException, MetaDataException
    {
        modifySelectQuery(selectQuery);
        return super.getInsertSqlForTimeSeriesDB(tableName, columns, selectQuery);
    }

    @Override
    protected StringBuilder getDeleteSql(ZCLDeleteQueryImpl deleteQuery)
    {
        // Any ZCLDeleteQueryImpl passed to the public getDeleteSql therefore fails on this
        // dialect.
        throw new UnsupportedOperationException("MSSQL does not support deleting rows from multiple tables");
    }

    /**
     * Writes no hints, so query hints in WriteQueryOptions have no effect on SQL Server
     * statements.
     */
    @Override
    protected void insertQueryHints(final StringBuilder stringBuilder, final List<QueryHint> queryHints, final int position)
    {
        // nothing to do for now.
    }

    /**
     * Also a no-op, for the overload the base class write paths call.
     */
    @Override
    protected void insertQueryHints(final StringBuilder stringBuilder, final List<QueryHint> queryHints)
    {
        // nothing to do for now.
    }

    @Override
    protected void addSeriesColumnUpdateClause(final Connection conn, final StringBuilder stringBuilder, final UpdateQuery updateQuery, final Map<Column, Series> updateColumnVsSeriesData)
    {
        // Reached from the base getUpdateSql only when an update value is a Series, after the
        // UPDATE text has been generated, so such updates fail here.
        throw new UnsupportedOperationException("MSSQL does not support updating series columns");
    }

    private static void modifySelectQuery(SelectQuery sq) throws MetaDataException
    {
        // Only ranged selects with no sort get one: the first table's first primary-key column,
        // ascending, qualified by that table's alias. For Emp aliased e with key (id, dept) and a
        // range set, a sort on e.id is added, while dept is not used.
        if (sq.getRange() != null)
        {
            if (sq.getSortColumns().isEmpty())
            {
                Table baseTable = (Table) sq.getTableList().get(0);
                TableDefinition tableDefinition = MetaDataUtil.getTableDefinitionByName(baseTable.getTableName());
                String pkColumnName = (String) tableDefinition.getPrimaryKey().getColumnList().get(0);
                sq.addSortColumn(new SortColumn(Column.getColumn(baseTable.getTableAlias(), pkColumnName), true));
            }
        }

        // Recurses into derived-column subqueries (cast to SelectQuery) and derived tables (select
        // or union), so nested ranged queries get the same treatment.
        for (DerivedColumn derivedColumn : sq.getDerivedColumns())
        {
            modifySelectQuery((SelectQuery) derivedColumn.getSubQuery());
        }

        for (Object derivedObj : sq.getDerivedTables())
        {
            DerivedTable derivedTable = (DerivedTable) derivedObj;
            modifyQuery(derivedTable.getSubQuery());
        }
    }

    private static void modifyUnionQuery(UnionQuery unionQuery) throws MetaDataException
    {
        modifyQuery(unionQuery.getLeftQuery());
        modifyQuery(unionQuery.getRightQuery());
    }

    private static void modifyQuery(Query query) throws MetaDataException
    {
        // Null queries, and query types other than select and union, are left as they are.
        if (query != null)
        {
            if (query instanceof SelectQuery)
            {
                modifySelectQuery((SelectQuery) query);
            }
            else if (query instanceof UnionQuery)
            {
                modifyUnionQuery((UnionQuery) query);
            }
        }
    }
}
