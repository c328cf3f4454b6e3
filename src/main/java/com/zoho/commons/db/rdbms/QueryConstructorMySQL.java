/*
 * Produces MySQL-specific SQL by taking text from the base constructor or from REL_API and
 * splicing MySQL syntax into it at fixed offsets or at positions found by searching the string.
 * The spliced text covers lock suffixes, STRAIGHT_JOIN, optimizer hint blocks, ON DUPLICATE KEY
 * UPDATE, multi-table DELETE targets and series-column UPDATE clauses. Most offsets assume the
 * statement starts with a six-letter keyword, so offset 6 is the point just after SELECT or
 * INSERT. Because every insertion shifts the text after it, the order of the splices in each
 * method decides where each fragment ends up. The nested generator exposes inherited SQL-generator
 * methods through one shared instance.
 */
package com.zoho.commons.db.rdbms;

import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.PrimaryKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.util.TypeUtil;
import com.adventnet.sas.ds.mysql.SASMysqlSQLGenerator;
import com.zoho.commons.db.rdbms.datatype.Series;
import com.zoho.commons.db.rdbms.options.LockType;
import com.zoho.commons.db.rdbms.options.QueryHint;
import com.zoho.commons.db.rdbms.options.SelectQueryOptions;
import com.zoho.commons.db.rdbms.options.UnionQueryOptions;
import com.zoho.commons.db.rdbms.options.WriteQueryOptions;
import com.zoho.commons.exception.ZCLException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;

public class QueryConstructorMySQL extends AbstractQueryConstructor {
	/**
	 * Every non-empty value starts with a space, so it can be appended straight after the
	 * generated SQL. NONE maps to an empty string, which makes the append a no-op.
	 */
	private static final Map<LockType, String> LOCK_STRINGS;
	
	static {
		Map<LockType, String> lockStrings = new HashMap<>();
		lockStrings.put(LockType.SHARED, " LOCK IN SHARE MODE");
		lockStrings.put(LockType.EXCLUSIVE, " FOR UPDATE");
		lockStrings.put(LockType.EXCLUSIVE_NOWAIT, " FOR UPDATE NOWAIT");
		lockStrings.put(LockType.EXCLUSIVE_SKIP_LOCKED, " FOR UPDATE SKIP LOCKED");
		lockStrings.put(LockType.NONE, "");
		
		// The map is wrapped as unmodifiable because this one static instance is handed to every
		// constructor call.
		LOCK_STRINGS = Collections.unmodifiableMap(lockStrings);
	}
	
	public QueryConstructorMySQL() {
		super(LOCK_STRINGS);
	}

	@Override
	public String getSelectSql(SelectQuery query, SelectQueryOptions queryOptions) throws QueryConstructionException, SQLException, MetaDataException {
		StringBuilder sqlBuilder = new StringBuilder(super.getSelectSql(query, queryOptions));
		
		// When the query itself carries a lock status, the option's lock type is never appended. A
		// non-NONE option is only logged at SEVERE.
		if (query.getLockStatus()) {
			if (queryOptions.getLockType() != LockType.NONE) {
				LOGGER.log(Level.SEVERE, "LockType {0} from QueryOption ignored", new Object[] { queryOptions.getLockType() });
			}
		} else {
			sqlBuilder.append(lockStrings.get(queryOptions.getLockType()));
		}
		
		if (queryOptions.hasStraightJoin()) {
			sqlBuilder.insert(6, " STRAIGHT_JOIN ");
		}
		
		insertQueryHints(sqlBuilder, queryOptions.getQueryHints());
		// Derived-column hints go in last because they locate their subquery by searching the
		// finished text.
		insertDerivedColumnQueryHints(sqlBuilder, queryOptions.getDerivedColumnQueryHints());
		
		return logSql(sqlBuilder.toString());
	}
	
	@Override
	public String getUnionSql(UnionQuery unionQuery, UnionQueryOptions unionQueryOptions) throws QueryConstructionException, MetaDataException {
		StringBuilder sqlBuilder = new StringBuilder(super.getUnionSql(unionQuery, unionQueryOptions));
		
		// The lock text is placed one character before the end, so the union SQL's final character
		// stays last.
		sqlBuilder.insert(sqlBuilder.length() - 1, lockStrings.get(unionQueryOptions.getLockType()));
		
		if (unionQueryOptions.hasStraightJoin()) {
			int index = sqlBuilder.indexOf("(SELECT ");
			while (index != -1) {
				// "(SELECT" is 7 characters, so the insert lands just after SELECT. The next
				// search starts at the inserted text, which contains no "(SELECT ", so each
				// subquery is visited exactly once.
				index = index + 7;
				sqlBuilder.insert(index, " STRAIGHT_JOIN ");
				
				index = sqlBuilder.indexOf("(SELECT ", index);
			}
		}
		
		// The first SELECT receives its own hints plus the union-level hints in one block. Each
		// later SELECT i receives only the hints of option set i. With three option sets, for
		// example, the blocks are [opts0 + union], [opts1] and [opts2], in textual order.
		List<SelectQueryOptions> allSelectQueryOptions = unionQueryOptions.getAllSelectQueryOptions();
		int index = sqlBuilder.indexOf("(SELECT ");
		List<QueryHint> queryHints = new ArrayList<>();
		if (allSelectQueryOptions.size() > 0) {
			queryHints.addAll(allSelectQueryOptions.get(0).getQueryHints());
		}
		
		queryHints.addAll(unionQueryOptions.getQueryHints());
		index = index + 7;
		insertQueryHints(sqlBuilder, queryHints, index);
		for (int i = 1; i < allSelectQueryOptions.size(); i++) {
			index = sqlBuilder.indexOf("(SELECT ", index);
			
			// There are more option sets than "(SELECT " occurrences left after the previous
			// insertion point.
			if (index == -1) {
				throw new ZCLException("Found more select queryWise hints than the actual select queries");
			}
			
			index = index + 7;
			insertQueryHints(sqlBuilder, allSelectQueryOptions.get(i).getQueryHints(), index);
		}
		
		return logSql(sqlBuilder.toString());
	}

	@Override
	public String getExplainSelectSQL(SelectQuery query, SelectQueryOptions queryOptions) throws QueryConstructionException, SQLException, MetaDataException {
		// The prefix wraps the complete statement, including its lock, STRAIGHT_JOIN and hint
		// splices.
		return "EXPLAIN " + getSelectSql(query, queryOptions);
	}

	@Override
	public String getExplainAnalyzeSelectSQL(SelectQuery query, SelectQueryOptions queryOptions)
			throws QueryConstructionException, SQLException, MetaDataException {
		return "EXPLAIN ANALYZE " + getSelectSql(query, queryOptions);
	}

	@Override
	public String getExplainAnalyzeUnionSQL(UnionQuery query, UnionQueryOptions queryOptions)
			throws QueryConstructionException, MetaDataException {
		return "EXPLAIN ANALYZE " + getUnionSql(query, queryOptions);
	}
	
	@Override
	public String getInsertSql(String tableName, Map<Column, Object> insertValues, WriteQueryOptions queryOptions) throws QueryConstructionException {
		// Trimming keeps the end of the statement clean, and the hints go in at offset 6, right
		// after INSERT.
		StringBuilder sqlBuilder = new StringBuilder(REL_API.getInsertSQL(tableName, insertValues).trim()); // No I18N
		insertQueryHints(sqlBuilder, queryOptions.getQueryHints());
		return logSql(sqlBuilder.toString());
	}
	
	@Override
	public String getUpsertSql(String tableName, Map<Column, Object> insertValues, Map<Column, Object> updateValues, WriteQueryOptions queryOptions) throws QueryConstructionException {
		StringBuilder sqlBuilder = new StringBuilder(REL_API.getInsertSQL(tableName, insertValues).trim()); // No I18N
		
		// A null or empty update map leaves a plain INSERT, with no ON DUPLICATE KEY UPDATE
		// clause.
		if (updateValues != null && updateValues.size() > 0) {
			// ON DUPLICATE KEY UPDATE
			sqlBuilder.append(" ON DUPLICATE KEY UPDATE "); // No I18N
			
			// Add update values for ON DUPLICATE KEY part
			addUpdateClause(sqlBuilder, updateValues, tableName);
		}
		
		// Offset 6 lies before the appended clause, so inserting the hints after the append does
		// not move them.
		insertQueryHints(sqlBuilder, queryOptions.getQueryHints());
		
		return logSql(sqlBuilder.toString());
	}
	
	@Override
	public String getRenameIndexSql(String tableName, String oldIndexName, String newIndexName) {
		// requireNonNull makes any null table or index name fail before any SQL is built.
		return logSql("ALTER TABLE " + ZCLMysqlSqlGenerator.MYSQL_SQL_GENERATOR.getDBSpecificTableName(Objects.requireNonNull(tableName)) // No I18N
				+ " RENAME INDEX "  // No I18N
				+ ZCLMysqlSqlGenerator.MYSQL_SQL_GENERATOR.getConstraintName(Objects.requireNonNull(oldIndexName))  // No I18N
				+ " TO " + ZCLMysqlSqlGenerator.MYSQL_SQL_GENERATOR.getConstraintName(Objects.requireNonNull(newIndexName))); // No I18N
	}

	@Override
	protected StringBuilder getDeleteSql(ZCLDeleteQueryImpl query) throws QueryConstructionException {
		// The first table in the table list is the DELETE's base table. Joins and criteria are
		// copied onto a single-table DeleteQuery, whose SQL is then rewritten.
		Table baseTable = (Table) query.getTableList().get(0);
		Criteria criteria = query.getCriteria();
		List<Join> joins = query.getJoins();
		List<Table> tablesToBeDeleted = query.getTablesToBeDeleted();
		DeleteQuery deleteQuery = new DeleteQueryImpl(baseTable);
		joins.forEach(deleteQuery::addJoin);
		deleteQuery.setCriteria(criteria);
		
		StringBuilder deleteQueryStr = new StringBuilder(REL_API.getDeleteSQL(deleteQuery).trim());
		// This check runs after the base SQL is generated, so an empty target list still throws
		// before any rewriting.
		if(tablesToBeDeleted.size() == 0)
		{
			throw new QueryConstructionException("At least one table must be specified in delete clause in ZCL Delete query");
		}
		
		// Aliases rather than table names are listed, so the targets match the aliases used in the
		// join clause.
		String tableAlias = ZCLMysqlSqlGenerator.MYSQL_SQL_GENERATOR.getDBSpecificTableName(tablesToBeDeleted.get(0).getTableAlias());
		StringBuilder tableList = new StringBuilder(tableAlias);
		
		for(int i=1; i<tablesToBeDeleted.size(); i++)
		{
			tableList.append(", ");
			Table table = tablesToBeDeleted.get(i);
			tableAlias = ZCLMysqlSqlGenerator.MYSQL_SQL_GENERATOR.getDBSpecificTableName(table.getTableAlias());
			tableList.append(tableAlias);
		}
		tableList.append(" ");
		
		String deleteFrom = "DELETE FROM ";
		// The span starting at offset 12 (the length of "DELETE FROM ") is removed. It covers the
		// base table name plus three characters, so for base table Emp, 6 characters are dropped.
		// The comma-separated alias list is then inserted in their place.
		deleteQueryStr.replace(deleteFrom.length(), deleteFrom.length() + baseTable.getTableName().length() + 3, "");
		deleteQueryStr.insert(deleteFrom.length(), tableList);
		return deleteQueryStr;
	}
	
	@Override
	protected void insertQueryHints(StringBuilder sqlBuilder, List<QueryHint> hints) {
		insertQueryHints(sqlBuilder, hints, 6);
	}

	@Override
	protected void insertQueryHints(StringBuilder sqlBuilder, List<QueryHint> hints, int offset) {
		if (hints != null && hints.size() > 0) {
			StringBuilder optimizerBlock = new StringBuilder(" /*+ ");
			
			for (QueryHint hint : hints) {
				optimizerBlock.append(" ").append(hint.getStringForSql());
			}
			
			optimizerBlock.append(" */ ");
			
			sqlBuilder.insert(offset, optimizerBlock);
		}
	}
	
	@Override
	protected void addSeriesColumnUpdateClause(Connection conn, StringBuilder sqlBuilder, UpdateQuery updateQuery, Map<Column, Series> updateColumnVsSeriesData)
			throws QueryConstructionException, MetaDataException, SQLException {
		// Major version 8 numbers the rows with a ROW_NUMBER() CTE. Any other version counts with
		// session variables.
		if (conn.getDBMajorVersion() == 8) {
			addSeriesColumnUpdateClauseUsingCTE(sqlBuilder, updateQuery, updateColumnVsSeriesData);
		} else {
			addSeriesColumnUpdateClauseUsingVariable(sqlBuilder, updateQuery, updateColumnVsSeriesData);
		}
	}
	
	private void addSeriesColumnUpdateClauseUsingCTE(StringBuilder sqlBuilder, UpdateQuery updateQuery, Map<Column, Series> updateColumnVsSeriesData)
			throws QueryConstructionException, MetaDataException {
		/*
		 * Forming the below String for 'With' clause
		 * WITH RowNumbered<TableName>
		 * CTE Select statement
		 * Used ROW_NUMBER() to get the row number to calculate seriesValue based (INITIAL_VALUE + STEP)
		 */
		
		// Forming with clause and add in sqlBuilder
		String tableName = updateQuery.getTableName();
		TableDefinition tableDefinition = MetaDataUtil.getTableDefinitionByName(tableName);
		PrimaryKeyDefinition primaryKey = tableDefinition.getPrimaryKey();
		List<String> pkColumns = primaryKey.getColumnList();
		// The first primary-key column is selected twice, once here and again in the loop. The
		// first copy is replaced below by the row-number expression.
		String pkColumn = pkColumns.get(0);
		
		SelectQuery cteSelQuery = new SelectQueryImpl(Table.getTable(tableName));
		cteSelQuery.addSelectColumn(Column.getColumn(tableName, pkColumn));
		pkColumns.forEach(pkColumnName -> cteSelQuery.addSelectColumn(new Column(tableName, pkColumnName)));
		updateQuery.getJoins().forEach(cteSelQuery::addJoin);
		cteSelQuery.setCriteria(updateQuery.getCriteria());
		
		StringBuilder cteSelectSql = new StringBuilder(REL_API.getSelectSQL(cteSelQuery).trim());
		cteSelectSql.insert(0, "WITH RowNumbered"+ tableName + " AS (");
		cteSelectSql.append(") ");
		
		// Frame the windows function for serial value
		StringBuilder rowNumberClause = new StringBuilder();
		// Ordering by every PK column gives a deterministic numbering, and the "- 1" makes the
		// first row 0. For PK (A,B) this produces "(ROW_NUMBER() OVER (ORDER BY A, B) - 1) as
		// rowNumberValue,".
		rowNumberClause.append("(ROW_NUMBER() OVER (ORDER BY ");
		for (int i = 0; i < pkColumns.size(); i++) {
			rowNumberClause.append(pkColumns.get(i));
			
			if (i < pkColumns.size() - 1) {
				rowNumberClause.append(", ");
			}
		}
		rowNumberClause.append(") - 1) as rowNumberValue,");
		
		// Add the windows function for serial value in cte select columns
		String firstPKColumn = "`"+tableName+"`.`"+pkColumn+"`";
		int firstPKColumnStartIndex = cteSelectSql.indexOf(firstPKColumn);
		// The replacement covers the quoted column plus the one character after it. The select
		// list then starts with rowNumberValue followed by all PK columns.
		cteSelectSql.replace(firstPKColumnStartIndex, firstPKColumnStartIndex + firstPKColumn.length() + 1, rowNumberClause.toString());
		
	
		// The CTE is prepended to the UPDATE text, giving "WITH RowNumbered<Table> AS (SELECT ...)
		// UPDATE ...".
		sqlBuilder.insert(0, cteSelectSql);
		
		for (Map.Entry<Column, Series> entry : updateColumnVsSeriesData.entrySet()) {
			Column seriesColumn = entry.getKey();
			Series series = entry.getValue();
		
			TypeUtil.setType(tableName, seriesColumn);
			Map values = new HashMap<>();
			values.put(seriesColumn, QueryConstants.PREPARED_STMT_CONST);
			String setSeriesColumn = ZCLMysqlSqlGenerator.MYSQL_SQL_GENERATOR.formSetClauseForUpdate(tableName, values);
			// A SET fragment is generated with the prepared-statement placeholder, and this index
			// points at that placeholder, the fragment's last character, inside the UPDATE.
			int indexOfPreparedStmtConstant = sqlBuilder.indexOf(setSeriesColumn)+setSeriesColumn.length()-1;
			
			// Form the update series column value  - 'COLUMN_NAME = INITIAL_VALUE + (rowNumberValue * STEP)'
			StringBuilder updateSeriesColumnValue = new StringBuilder();
			updateSeriesColumnValue.append(series.getInitialValue());
			updateSeriesColumnValue.append(" + ");
			updateSeriesColumnValue.append("rowNumberValue * ");
			updateSeriesColumnValue.append(series.getStepValue());
		
			// The single placeholder character is replaced by the expression. With initial value
			// 100 and step 5, rows numbered 0, 1 and 2 get 100, 105 and 110.
			sqlBuilder.replace(indexOfPreparedStmtConstant, indexOfPreparedStmtConstant+1, updateSeriesColumnValue.toString());
		}
		
		// Form the join string for 'RowNumbered<table_name>' table and insert in sqlBuilder
		String[] joinColumns = pkColumns.toArray(new String[0]);
		// The CTE is joined on all PK columns, and the join is inserted before the first "SET " so
		// it sits between the UPDATE table and the SET clause.
		Join join = new Join(tableName, "RowNumbered" + tableName, joinColumns, joinColumns, Join.INNER_JOIN);
		String joinClause = ZCLMysqlSqlGenerator.MYSQL_SQL_GENERATOR.formJoinString(Collections.singletonList(join));
		int setClauseIndex = sqlBuilder.indexOf("SET ");
		sqlBuilder.insert(setClauseIndex, joinClause + " ");
	}
	
	private void addSeriesColumnUpdateClauseUsingVariable(StringBuilder sqlBuilder, UpdateQuery updateQuery, Map<Column, Series> updateColumnVsSeriesData)
			throws QueryConstructionException {
		int fieldCount = 1;
		String variableName = "@SerialFieldInitialValue";
		String tableName = updateQuery.getTableName();
		for (Map.Entry<Column, Series> entry : updateColumnVsSeriesData.entrySet()) {
			Series series = entry.getValue();
			long initialValue = series.getInitialValue();
			long stepValue = series.getStepValue();
			
			// Each series column gets its own numbered variable, seeded at initial minus step.
			// With initial 100 and step 5, the variable starts at 95, so the first updated row
			// gets 100.
			StringBuilder initializeSeriesColumnValue = new StringBuilder(" join(SELECT ").append(variableName).append(fieldCount).append(":=").append(initialValue - stepValue).append(") ALIAS").append(fieldCount);
			// The derived-table join goes before " SET ", and each later column's join goes before
			// the same SET, after the earlier joins.
			int indexOfInitialzing = sqlBuilder.indexOf(" SET ");
			sqlBuilder.insert(indexOfInitialzing, initializeSeriesColumnValue);
			
			Column seriesColumn = entry.getKey();
			TypeUtil.setType(tableName, seriesColumn);
			Map values = new HashMap<>();
			values.put(seriesColumn, QueryConstants.PREPARED_STMT_CONST);
			String setSeriesColumn = ZCLMysqlSqlGenerator.MYSQL_SQL_GENERATOR.formSetClauseForUpdate(tableName, values);
			int indexOfPreparedStmtConstant = sqlBuilder.indexOf(setSeriesColumn);
			indexOfPreparedStmtConstant = indexOfPreparedStmtConstant + setSeriesColumn.length() - 1;
			
			// The placeholder becomes "@var:=@var+step", which increments the variable and assigns
			// the new value row by row.
			String updateSeriesColumnValue = variableName + fieldCount + ":=" + variableName + fieldCount + "+" + stepValue;
			sqlBuilder.replace(indexOfPreparedStmtConstant, indexOfPreparedStmtConstant+1, updateSeriesColumnValue);
			
			fieldCount++;
		}
	}
	
	private void insertDerivedColumnQueryHints(StringBuilder sqlBuilder, Map<String, List<QueryHint>> derivedColumnQueryHints) {
		// For each derived column, the code walks backwards from its quoted name to the nearest
		// preceding subquery opening.
		for (Map.Entry<String, List<QueryHint>> entry : derivedColumnQueryHints.entrySet()) {
			String derivedColumnName = "`" + entry.getKey() + "`";
			
			int index = sqlBuilder.indexOf(derivedColumnName);
			// An 8-character window starts at the column name. Each step drops the window's last
			// character and prepends the previous one, sliding it back one position.
			StringBuilder searchString = new StringBuilder(sqlBuilder.substring(index, index + 8));
			
			index = index - 1;
			while (index != -1 && !searchString.toString().equals("( SELECT") && !searchString.toString().equals(" (SELECT")) {
				searchString.deleteCharAt(7);
				searchString.insert(0, sqlBuilder.charAt(index));
				
				index--;
			}
			
			// When a match is found, the window starts at index+1, so index+9 is just after
			// "SELECT". If index reaches -1, no hints are added for that column.
			if (index != -1) {
				insertQueryHints(sqlBuilder, entry.getValue(), index + 9);
			}
		}
	}
	
	private static void addUpdateClause(StringBuilder sqlBuilder, Map<Column, Object> updateValues, String tableName) throws QueryConstructionException {
		// The column types are set first so the generated SET clause formats each value for its
		// column type.
		updateValues.forEach((column, value) -> TypeUtil.setType(tableName, column));
		sqlBuilder.append(ZCLMysqlSqlGenerator.MYSQL_SQL_GENERATOR.formSetClauseForUpdate(tableName, updateValues));
	}
	
	/**
	 * The overrides only delegate to the parent. Re-declaring them in this nested class lets the
	 * enclosing class call members that would otherwise be inherited protected methods from
	 * another package.
	 */
	private static class ZCLMysqlSqlGenerator extends SASMysqlSQLGenerator {
		/**
		 * One shared instance serves every call from the enclosing class.
		 */
		static final ZCLMysqlSqlGenerator MYSQL_SQL_GENERATOR = new ZCLMysqlSqlGenerator();

		@Override
		public String formSetClauseForUpdate(String tableName, Map newValues) throws QueryConstructionException {
			return super.formSetClauseForUpdate(tableName, newValues);
		}
		
		@Override
		public String formCriteriaForDelete(Criteria criteria) throws QueryConstructionException {
			return super.formCriteriaForDelete(criteria);
		}

		@Override
		protected String getOrderByClause(List sortColumns,List selectColumns) throws QueryConstructionException {
			return super.getOrderByClause(sortColumns,selectColumns);
		}

		@Override
		protected String getConstraintName(String constraintName) {
			return super.getConstraintName(constraintName);
		}
	}
}
