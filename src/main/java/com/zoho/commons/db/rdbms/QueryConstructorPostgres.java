/*
 * Builds PostgreSQL statement text for the query layer, mostly by passing work to REL_API or the
 * parent class, trimming the result and routing it through logSql. Selects get a row-lock suffix
 * from LOCK_STRINGS unless the query carries its own lock. Upserts become INSERT ... ON CONFLICT
 * (primary key) DO UPDATE SET, with the SET clause formed by one shared SASPGSQLGenerator
 * subclass. Series updates rewrite an existing UPDATE string in place: a ROW_NUMBER common table
 * expression is put in front and joined back on the primary key. Query hints are dropped, while
 * multi-table deletes, EXPLAIN ANALYZE and index renames throw.
 */
package com.zoho.commons.db.rdbms;

import com.adventnet.db.adapter.SQLGenerator;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.PrimaryKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.util.TypeUtil;
import com.adventnet.sas.ds.postgres.SASPGSQLGenerator;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Postgres specific Query Constructor.
 *
 */
public class QueryConstructorPostgres extends AbstractQueryConstructor {
    /**
     * Maps each lock type to the suffix appended to a select. Every non-empty suffix starts with a
     * space so it can follow the generated SQL directly, and NONE maps to an empty string so
     * appending it changes nothing; the unmodifiable map is handed to the parent in the
     * constructor.
     */
    private static final Map<LockType, String> LOCK_STRINGS;

    static {
        Map<LockType, String> mutableLocks = new HashMap<>();
        mutableLocks.put(LockType.SHARED, " FOR SHARE");
        mutableLocks.put(LockType.EXCLUSIVE, " FOR UPDATE");
        mutableLocks.put(LockType.EXCLUSIVE_NOWAIT, " FOR UPDATE NOWAIT");
        mutableLocks.put(LockType.EXCLUSIVE_SKIP_LOCKED, " FOR UPDATE SKIP LOCKED");
        mutableLocks.put(LockType.NONE, "");
        LOCK_STRINGS = Collections.unmodifiableMap(mutableLocks);
    }

    public QueryConstructorPostgres() {
        super(LOCK_STRINGS);
    }

    /**
     * Logs only when FINE is enabled and returns its argument unchanged, so each builder can end
     * with return logSql(...).
     */
    @Override
    protected String logSql(String sql) {
        if(LOGGER.isLoggable(Level.FINE)) {
            LOGGER.log(Level.FINE,"[ZCL] - SQL : {0}",
                    new Object[]{sql});
        }
        return sql;
    }

    @Override
    public String getSelectSql(SelectQuery selectQuery, SelectQueryOptions queryOptions)
            throws QueryConstructionException, SQLException, MetaDataException {
        StringBuilder sqlStatement = new StringBuilder(super.getSelectSql(selectQuery, queryOptions));
        // When the query carries its own lock status the option's lock type is not appended, and a
        // non-NONE option is reported at SEVERE.
        if (selectQuery.getLockStatus()) {
            if (queryOptions.getLockType() != LockType.NONE) {
                LOGGER.log(Level.SEVERE, "LockType {0} from QueryOption ignored",
                        new Object[]{queryOptions.getLockType()});
            }
        } else {
            // For example, EXCLUSIVE_NOWAIT turns "SELECT ... FROM T" into "SELECT ... FROM T FOR
            // UPDATE NOWAIT".
            sqlStatement.append(lockStrings.get(queryOptions.getLockType()));
        }
        return logSql(sqlStatement.toString());
    }

    @Override
    public String getUnionSql(UnionQuery unionQuery, UnionQueryOptions queryOptions)
            throws QueryConstructionException, MetaDataException {
        return logSql(super.getUnionSql(unionQuery, queryOptions));
    }

    @Override
    public String getExplainSelectSQL(SelectQuery selectQuery, SelectQueryOptions queryOptions)
            throws QueryConstructionException, SQLException, MetaDataException {
        // getSelectSql already logs, so the logged text is the select without the EXPLAIN prefix,
        // and any lock suffix stays inside the explained statement.
        return "EXPLAIN " + getSelectSql(selectQuery, queryOptions);
    }

    @Override
    public String getExplainAnalyzeSelectSQL(SelectQuery selectQuery, SelectQueryOptions queryOptions) {
        throw new ZCLException("Not implemented for Postgres");
    }

    @Override
    public String getExplainAnalyzeUnionSQL(UnionQuery unionQuery, UnionQueryOptions queryOptions) {
        throw new ZCLException("Not implemented for Postgres");
    }

    @Override
    public String getInsertSql(String tablename, Map<Column, Object> valueMap, WriteQueryOptions queryOptions)
            throws QueryConstructionException {
        // Trimmed so that clauses appended later, such as the upsert's " ON CONFLICT ", start with
        // exactly one space.
        return logSql(REL_API.getInsertSQL(tablename, valueMap).trim());
    }

    /**
     * @implNote returns an SQL in the format - INSERT INTO insertTableName (column1, column2, column3)
     * SELECT column4, column5, column6 FROM selectTablename WHERE criteria. Insert column names must be
     * unique and must not be blank or "*".
     *
     * @param insertTableName Table name to perform INSERT operation on
     * @param insertColumns Columns in the table specified as the first argument
     * @param selectQuery A ZCL SelectQuery for which result must be inserted into the table specified
     * @return Insert SQL
     */
    @Override
    public String getInsertSql(String insertTableName, List<String> insertColumns, SelectQuery selectQuery)
            throws SQLException, QueryConstructionException {
        SQLGenerator sqlGenerator = REL_API.getDBAdapter().getSQLGenerator();
        StringBuilder insertSQL = new StringBuilder("INSERT INTO ");
        insertSQL.append(sqlGenerator.getDBSpecificTableName(insertTableName)).append(" (");

        // Tracks trimmed names to reject repeats. The check is case-sensitive and runs before the
        // blank check, so ["a", " a "] fails as a duplicate while ["a", "A"] passes.
        Set<String> columnSet = new HashSet<>();
        for (int i = 0; i < insertColumns.size(); i++) {
            String column = insertColumns.get(i).trim();

            if (!columnSet.add(column)) {
                throw new ZCLException("Duplicate column name found " + column);
            }

            if (column.isBlank() || column.equalsIgnoreCase("*")) {
                throw new ZCLException("Unexpected column name " + column);
            }

            // Names are written in the adapter's DB-specific column form, with a comma after every
            // column but the last, e.g. [x, y] gives "(x, y) ".
            insertSQL.append(sqlGenerator.getDBSpecificColumnName(column));

            if (i != insertColumns.size() - 1) {
                insertSQL.append(", ");
            }
        }

        insertSQL.append(") ");
        // The select comes straight from REL_API rather than getSelectSql, so no lock suffix or
        // query options are applied and it is not logged on its own.
        insertSQL.append(REL_API.getSelectSQL(selectQuery));
        return logSql(insertSQL.toString());
    }

    @Override
    public String getUpdateSql(String tablename, Map<Column, Object> valueMap, Criteria criteria,
                               WriteQueryOptions queryOptions)
            throws QueryConstructionException {
        return logSql(REL_API.getUpdateSQL(tablename, valueMap, criteria).trim());
    }

    @Override
    public String getDeleteSql(DeleteQuery deleteQuery, WriteQueryOptions queryOptions)
            throws QueryConstructionException {
        // A ZCLDeleteQueryImpl (multi-table delete) throws UnsupportedOperationException.
        StringBuilder sql;
        if (deleteQuery instanceof ZCLDeleteQueryImpl) {
            sql = getDeleteSql((ZCLDeleteQueryImpl) deleteQuery);
        } else {
            // Single-table deletes go straight to REL_API.
            sql = new StringBuilder(REL_API.getDeleteSQL(deleteQuery).trim());
        }
        return logSql(sql.toString());
    }

    @Override
    public String getDeleteSql(String tablename, Criteria criteria, WriteQueryOptions queryOptions)
            throws QueryConstructionException {
        return logSql(REL_API.getDeleteSQL(tablename, criteria).trim());
    }

    @Override
    public String getUpsertSql(String tablename, Map<Column, Object> insertColVsVal, Map<Column, Object> updateColVsVal,
                               WriteQueryOptions queryOptions)
            throws QueryConstructionException, MetaDataException {

        StringBuilder insertQuery = new StringBuilder(REL_API.getInsertSQL(tablename, insertColVsVal).trim());
        // Null or empty update values leave a plain INSERT with no ON CONFLICT clause.
        if (updateColVsVal != null && !updateColVsVal.isEmpty()) {
            insertQuery.append(" ON CONFLICT ");

            // The conflict target is the primary key read from metadata, so the table must be
            // known to MetaDataUtil and have a primary key definition.
            TableDefinition tableDefinition = MetaDataUtil.getTableDefinitionByName(tablename);
            PrimaryKeyDefinition primaryKeyDefinition = tableDefinition.getPrimaryKey();
            List<String> pkList = primaryKeyDefinition.getColumnList();
            // The conflict target lists every key column in key order, e.g. [a, b] gives
            // "(a,b) DO UPDATE SET ".
            if (!pkList.isEmpty()) {
                insertQuery.append("(");
                for (int i = 0; i < pkList.size(); i++) {
                    insertQuery.append(pkList.get(i));
                    if (i != pkList.size() - 1) {
                        insertQuery.append(",");
                    }
                    if (i == pkList.size() - 1) {
                        insertQuery.append(") DO UPDATE SET ");
                    }
                }
            }
            // The SET clause follows DO UPDATE SET directly, with column types resolved first
            // inside addUpdateClause.
            addUpdateClause(insertQuery, updateColVsVal, tablename);

        }
        return logSql(insertQuery.toString());
    }

    @Override
    public String getRenameIndexSql(String tablename, String oldIndexName, String newIndexName) {
        throw new ZCLException("Not implemented for Postgres");
    }

    @Override
    protected StringBuilder getDeleteSql(ZCLDeleteQueryImpl deleteQuery) {
        throw new UnsupportedOperationException("Postgres does not support deleting rows from multiple tables");
    }

    /**
     * Hints are dropped for Postgres, so both overloads leave the SQL untouched.
     */
    @Override
    protected void insertQueryHints(StringBuilder sql, List<QueryHint> queryHints, int offset) {
        // NO-OP
    }

    @Override
    protected void insertQueryHints(StringBuilder sql, List<QueryHint> queryHints) {
        // NO-OP
    }

    /**
     * Turns the UPDATE already in sql into one that fills each series column with initialValue +
     * rowNumberValue * stepValue, numbering the matching rows from zero in primary-key order; with
     * initial 10 and step 5, three matching rows get 10, 15 and 20. The CTE, the SET rewrite and
     * the join criteria are spliced in by searching the text, so sql must contain the SET fragment
     * and "WHERE (" exactly as the generators write them.
     */
    @Override
    protected void addSeriesColumnUpdateClause(Connection conn, StringBuilder sql, UpdateQuery updateQuery,
                                               Map<Column, Series> updateColumnVsSeriesData)
            throws MetaDataException, QueryConstructionException {
        String tableName = updateQuery.getTableName();
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(tableName));

        TableDefinition tableDefinition = MetaDataUtil.getTableDefinitionByName(tableName);
        PrimaryKeyDefinition primaryKeyDefinition = tableDefinition.getPrimaryKey();
        List<String> pkList = primaryKeyDefinition.getColumnList();
        // The first key column is selected once as a placeholder: its first "table.column"
        // occurrence in the generated select is later swapped for the ROW_NUMBER expression, and
        // all key columns are then selected again so the CTE exposes them for the join.
        String sortColumnName = pkList.get(0);

        selectQuery.addSelectColumn(Column.getColumn(tableName, sortColumnName));
        pkList.forEach(pk -> selectQuery.addSelectColumn(new Column(tableName, pk)));

        // Joins and criteria are copied from the update so the CTE numbers exactly the rows the
        // update targets.
        updateQuery.getJoins().forEach(selectQuery::addJoin);
        selectQuery.setCriteria(updateQuery.getCriteria());
        StringBuilder selectSql = new StringBuilder(REL_API.getSelectSQL(selectQuery).trim());
        StringBuilder updateSeriesQuery = new StringBuilder();

        // ROW_NUMBER starts at 1, so subtracting 1 makes the first row 0; key [a, b] gives
        // "(ROW_NUMBER() OVER (ORDER BY a, b) - 1) as rowNumberValue".
        updateSeriesQuery.append("(ROW_NUMBER() OVER (ORDER BY ");
        for (int i = 0; i < pkList.size(); i++) {
            updateSeriesQuery.append(pkList.get(i));
            if (i < pkList.size() - 1) {
                updateSeriesQuery.append(", ");
            }
        }
        updateSeriesQuery.append(") - 1) as rowNumberValue");
        String prefixedName = tableName + "." + sortColumnName;
        String rowNumAlias = "RowNumbered" + tableName;
        int indexOfPrefixedName = selectSql.indexOf(prefixedName);
        selectSql.replace(indexOfPrefixedName, indexOfPrefixedName + prefixedName.length(),
                updateSeriesQuery.toString());
        // The result becomes "WITH RowNumberedT AS (SELECT ...) ", T being the table name, placed
        // before the UPDATE text.
        String withQuery = "WITH " + rowNumAlias + " AS (";
        selectSql.insert(0, withQuery);
        selectSql.append(") ");
        sql.insert(0, selectSql);

        for (Map.Entry<Column, Series> entry : updateColumnVsSeriesData.entrySet()) {
            Column seriesColumn = entry.getKey();
            Series series = entry.getValue();
            // For each series column, the SET fragment the generator would write for a
            // prepared-statement constant is formed again to locate it in sql. Its last character,
            // the placeholder, is replaced by text such as "10 + rowNumberValue * 5".
            TypeUtil.setType(tableName, seriesColumn);
            Map values = new HashMap();
            values.put(seriesColumn, QueryConstants.PREPARED_STMT_CONST);
            String setSeriesColumn = ZCLPostgresSqlGenerator.POSTGRES_SQL_GENERATOR.formSetClauseForUpdate(tableName, values);
            int indexOfSetSeriesColumn = sql.indexOf(setSeriesColumn);
            int indexOfPreparedStmtConstant = indexOfSetSeriesColumn + setSeriesColumn.length() - 1;
            StringBuilder updateSeriesColumnValue = new StringBuilder();
            updateSeriesColumnValue.append(series.getInitialValue());
            updateSeriesColumnValue.append(" + ");
            updateSeriesColumnValue.append("rowNumberValue * ");
            updateSeriesColumnValue.append(series.getStepValue());
            sql.replace(indexOfPreparedStmtConstant, indexOfPreparedStmtConstant + 1,
                    updateSeriesColumnValue.toString());
        }
        // Matches each row to its numbered CTE row on every key column, e.g. key [a, b] on table T
        // gives "((T.a = RowNumberedT.a) AND (T.b = RowNumberedT.b))"; the trailing " AND " is cut
        // after the loop.
        StringBuilder additionalCriteria = new StringBuilder();
        additionalCriteria.append("(");
        for (String pkName : pkList) {
            additionalCriteria.append("(")
                    .append(tableName)
                    .append(".")
                    .append(pkName)
                    .append(" = ")
                    .append(rowNumAlias)
                    .append(".")
                    .append(pkName)
                    .append(")")
                    .append(" AND ");
        }
        int lastIndexOfAnd = additionalCriteria.lastIndexOf(" AND ");
        additionalCriteria.replace(lastIndexOfAnd, lastIndexOfAnd + 5, "");
        additionalCriteria.append(")");
        String whereKeyword = "WHERE (";
        int indexOfWhere = sql.indexOf(whereKeyword);

        StringBuilder fromClause = new StringBuilder();
        fromClause.append("FROM ");
        fromClause.append(rowNumAlias);
        fromClause.append(" ");

        // With an existing "WHERE (", "FROM RowNumberedT " goes before it and the join criteria
        // plus " AND " go right after its parenthesis, keeping the original condition; otherwise
        // FROM and a new WHERE are appended at the end.
        if (indexOfWhere != -1) {
            sql.insert(indexOfWhere, fromClause);
            // Inserting the FROM text moved the WHERE keyword right by the FROM text's length, so
            // the insertion point adds both lengths to the old index.
            int indexBeforeCondition = indexOfWhere + fromClause.length() + whereKeyword.length();
            additionalCriteria.append(" AND ");
            sql.insert(indexBeforeCondition, additionalCriteria);
        } else {
            sql.append(fromClause);
            sql.append("WHERE ")
                    .append(additionalCriteria);
        }
    }

    private static void addUpdateClause(StringBuilder updateQuery, Map<Column, Object> columnValueMap,
                                        String tablename) throws QueryConstructionException {
        // Resolve the data type of each column before forming the SET clause.
        columnValueMap.forEach((column, value) -> TypeUtil.setType(tablename, column));
        updateQuery.append(ZCLPostgresSqlGenerator.POSTGRES_SQL_GENERATOR.formSetClauseForUpdate(tablename, columnValueMap));
    }

    /**
     * Each override only delegates to SASPGSQLGenerator; the single static instance is shared by
     * every SET clause formed in this class.
     */
    private static class ZCLPostgresSqlGenerator extends SASPGSQLGenerator {
        static final ZCLPostgresSqlGenerator POSTGRES_SQL_GENERATOR = new ZCLPostgresSqlGenerator();

        @Override
        public String formSetClauseForUpdate(String tableName, Map newValues) throws QueryConstructionException {
            return super.formSetClauseForUpdate(tableName, newValues);
        }

        @Override
        public String formCriteriaForDelete(Criteria criteria) throws QueryConstructionException {
            return super.formCriteriaForDelete(criteria);
        }

        @Override
        protected String getOrderByClause(List sortColumns, List columns) throws QueryConstructionException {
            return super.getOrderByClause(sortColumns, columns);
        }

        @Override
        protected String getConstraintName(String constraint) {
            return super.getConstraintName(constraint);
        }
    }
}
