/* Stand-in for the relational framework's select query (outside code, not served by any registry). */
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery extends Query
{
	void addSelectColumn(Column column);

	/** The query's own list: changing it changes the query. */
	List<Column> getSelectColumns();

	List<DerivedColumn> getDerivedColumns();

	List<Table> getTableList();

	List<DerivedTable> getDerivedTables();

	void addJoin(Join join);

	List<Join> getJoins();

	void setCriteria(Criteria criteria);

	Criteria getCriteria();

	void addSortColumn(SortColumn sortColumn);

	List<SortColumn> getSortColumns();

	void setRange(Range range);

	Range getRange();

	/** Whether the query locks the rows it reads (FOR UPDATE). */
	void setLock(boolean lock);

	boolean getLockStatus();
}
