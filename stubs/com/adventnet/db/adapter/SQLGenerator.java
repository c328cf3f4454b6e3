/*
 * Stand-in for the relational framework's SQL generator (outside code, not served by any registry):
 * ANSI SQL with plain names, as SQL Server reads it but for its lock (DBAdapter's SQL Server
 * generator adds that); each dialect's generator extends it. Every value becomes a ? placeholder, and
 * the methods that take a parameter list add to it, in order, the column and value each placeholder
 * stands for (a PREPARED_STMT_CONST value adds none: its runner binds it).
 */
package com.adventnet.db.adapter;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UpdateQuery;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class SQLGenerator
{
	public String getDBSpecificTableName(String tableName)
	{
		return tableName;
	}

	public String getDBSpecificColumnName(String columnName)
	{
		return columnName;
	}

	protected String getConstraintName(String constraintName)
	{
		return getDBSpecificColumnName(constraintName);
	}

	/** The SQL of a select, union, update or delete. */
	public String getSQL(Query query) throws QueryConstructionException
	{
		return getSQL(query, new ArrayList<>());
	}

	public String getSQL(Query query, List<Map.Entry<Column, Object>> params) throws QueryConstructionException
	{
		if (query instanceof UnionQuery)
		{
			UnionQuery union = (UnionQuery) query;
			String left = getSQL(union.getLeftQuery(), params);
			return "(" + left + ") UNION " + (union.isRetainDuplicateRows() ? "ALL (" : "(") + getSQL(union.getRightQuery(), params) + ")";
		}
		if (query instanceof UpdateQuery)
		{
			UpdateQuery update = (UpdateQuery) query;
			return "UPDATE " + getDBSpecificTableName(update.getTableName()) + formJoinString(update.getJoins(), params) + " SET "
					+ formSetClause(update.getTableName(), update.getUpdateColumns(), params)
					+ (update.getCriteria() == null ? "" : " WHERE (" + formCriteria(update.getCriteria(), params) + ")");
		}
		if (query instanceof DeleteQuery)
		{
			return formDelete((DeleteQuery) query, params);
		}
		SelectQuery select = (SelectQuery) query;
		StringJoiner columns = new StringJoiner(", ", "SELECT ", "");
		for (Column column : select.getSelectColumns())
		{
			columns.add(column instanceof DerivedColumn ? "(" + getSQL(((DerivedColumn) column).getSubQuery(), params) + ") AS " + getDBSpecificColumnName(column.getColumnName()) : formColumnName(column));
		}
		String lockHint = select.getLockStatus() ? getTableLockHint() : "";
		StringBuilder sql = new StringBuilder(columns.toString()).append(" FROM ").append(formTable(select.getTableList().get(0), params)).append(lockHint);
		sql.append(formJoinString(select.getJoins(), params)).append(formWhere(select.getCriteria(), params));
		if (!select.getSortColumns().isEmpty())
		{
			sql.append(getOrderByClause(select.getSortColumns(), select.getSelectColumns()));
		}
		if (select.getRange() != null)
		{
			sql.append(getRangeClause(select.getRange()));
		}
		return sql.append(select.getLockStatus() && lockHint.isEmpty() ? " FOR UPDATE" : "").toString();
	}

	/** A hint after the FROM table that locks a select's rows in place of FOR UPDATE at its end; none here. */
	protected String getTableLockHint()
	{
		return "";
	}

	/** A delete's joins go after USING, its base table again first, as MySQL reads them. */
	protected String formDelete(DeleteQuery delete, List<Map.Entry<Column, Object>> params) throws QueryConstructionException
	{
		String using = delete.getJoins().isEmpty() ? "" : " USING " + formTable(delete.getTableList().get(0), params) + formJoinString(delete.getJoins(), params);
		return "DELETE FROM " + getDBSpecificTableName(delete.getTableName()) + using + formWhere(delete.getCriteria(), params);
	}

	/** The placeholders stand for the values in map order. */
	public String getSQLForInsert(String tableName, Map<Column, Object> values) throws QueryConstructionException
	{
		List<Map.Entry<Column, Object>> params = new ArrayList<>();
		StringJoiner columns = new StringJoiner(", ", " (", ")");
		StringJoiner placeholders = new StringJoiner(", ", " VALUES (", ")");
		values.forEach((column, value) -> {
			columns.add(getDBSpecificColumnName(column.getColumnName()));
			placeholders.add(placeholder(Column.getColumn(tableName, column.getColumnName()), value, params));
		});
		return "INSERT INTO " + getDBSpecificTableName(tableName) + columns + placeholders;
	}

	/** "column = ?" pairs, without SET. */
	public String formSetClauseForUpdate(String tableName, Map<Column, Object> newValues) throws QueryConstructionException
	{
		return formSetClause(tableName, newValues, new ArrayList<>());
	}

	protected String formSetClause(String tableName, Map<Column, Object> newValues, List<Map.Entry<Column, Object>> params)
	{
		StringJoiner set = new StringJoiner(", ");
		newValues.forEach((column, value) -> set.add(getDBSpecificColumnName(column.getColumnName()) + " = " + placeholder(Column.getColumn(tableName, column.getColumnName()), value, params)));
		return set.toString();
	}

	public String formCriteriaForDelete(Criteria criteria) throws QueryConstructionException
	{
		return formCriteria(criteria, new ArrayList<>());
	}

	/** Comparisons joined by AND; comparator 0 (equality) is the one supported. */
	protected String formCriteria(Criteria criteria, List<Map.Entry<Column, Object>> params) throws QueryConstructionException
	{
		// Left and right parts are always joined by AND here, while the library's Criteria can
		// also join them with OR.
		if (criteria.getLeftCriteria() != null)
		{
			String left = formCriteria(criteria.getLeftCriteria(), params);
			return left + " AND " + formCriteria(criteria.getRightCriteria(), params);
		}
		// Any comparator but 0 throws here, while the library's generator also writes comparisons
		// such as not-equal, LIKE and IN.
		if (criteria.getComparator() != 0)
		{
			throw new QueryConstructionException("Unsupported comparator " + criteria.getComparator());
		}
		String column = formColumnName(criteria.getColumn());
		String value = placeholder(criteria.getColumn(), criteria.getValue(), params);
		return criteria.isCaseSensitive() || !(criteria.getValue() instanceof String) ? column + " = " + value : "UPPER(" + column + ") = UPPER(" + value + ")";
	}

	/** A select's or delete's condition: only an update's stands in parentheses after WHERE. */
	private String formWhere(Criteria criteria, List<Map.Entry<Column, Object>> params) throws QueryConstructionException
	{
		return criteria == null ? "" : " WHERE " + formCriteria(criteria, params);
	}

	public String formJoinString(List<Join> joins) throws QueryConstructionException
	{
		return formJoinString(joins, new ArrayList<>());
	}

	protected String formJoinString(List<Join> joins, List<Map.Entry<Column, Object>> params) throws QueryConstructionException
	{
		StringBuilder sql = new StringBuilder();
		for (Join join : joins)
		{
			sql.append(join.getJoinType() == Join.LEFT_JOIN ? " LEFT JOIN " : " INNER JOIN ").append(formTable(join.getReferencedTable(), params)).append(" ON ").append(formJoinCondition(join));
		}
		return sql.toString();
	}

	/** The join's column pairs, equal, joined by AND. */
	protected String formJoinCondition(Join join)
	{
		StringJoiner on = new StringJoiner(" AND ");
		for (int i = 0; i < join.getBaseTableColumns().length; i++)
		{
			on.add(formColumnName(Column.getColumn(join.getBaseTable().getTableAlias(), join.getBaseTableColumns()[i])) + "="
					+ formColumnName(Column.getColumn(join.getReferencedTable().getTableAlias(), join.getReferencedTableColumns()[i])));
		}
		return on.toString();
	}

	protected String getOrderByClause(List sortColumns, List selectColumns) throws QueryConstructionException
	{
		StringJoiner orderBy = new StringJoiner(", ", " ORDER BY ", "");
		for (Object sortColumn : sortColumns)
		{
			orderBy.add(formColumnName(((SortColumn) sortColumn).getColumn()) + (((SortColumn) sortColumn).isAscending() ? " ASC" : " DESC"));
		}
		return orderBy.toString();
	}

	protected String getRangeClause(Range range)
	{
		return " OFFSET " + range.getStartIndex() + " ROWS FETCH NEXT " + range.getNumOfObjects() + " ROWS ONLY";
	}

	/** The table's name, then its alias where it has another. */
	protected String formTable(Table table, List<Map.Entry<Column, Object>> params) throws QueryConstructionException
	{
		if (table instanceof DerivedTable)
		{
			return "(" + getSQL(((DerivedTable) table).getSubQuery(), params) + ") " + getDBSpecificTableName(table.getTableAlias());
		}
		String name = getDBSpecificTableName(table.getTableName());
		return table.getTableAlias().equals(table.getTableName()) ? name : name + " " + getDBSpecificTableName(table.getTableAlias());
	}

	protected String formColumnName(Column column)
	{
		String name = column.getColumnName().equals("*") ? "*" : getDBSpecificColumnName(column.getColumnName());
		return getDBSpecificTableName(column.getTableAlias()) + "." + name;
	}

	private static String placeholder(Column column, Object value, List<Map.Entry<Column, Object>> params)
	{
		if (!QueryConstants.PREPARED_STMT_CONST.equals(value))
		{
			params.add(new AbstractMap.SimpleEntry<>(column, value));
		}
		return "?";
	}
}
