/* Stand-in for the relational framework's select query (outside code, not served by any registry). */
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class SelectQueryImpl extends BaseQuery implements SelectQuery
{
	private final List<Column> selectColumns = new ArrayList<>();
	private final List<SortColumn> sortColumns = new ArrayList<>();
	private Range range;
	private boolean lock;

	public SelectQueryImpl(Table baseTable)
	{
		super(baseTable);
	}

	@Override
	public void addSelectColumn(Column column)
	{
		selectColumns.add(column);
	}

	@Override
	public List<Column> getSelectColumns()
	{
		return selectColumns;
	}

	@Override
	public List<DerivedColumn> getDerivedColumns()
	{
		return selectColumns.stream().filter(DerivedColumn.class::isInstance).map(DerivedColumn.class::cast).collect(Collectors.toList());
	}

	@Override
	public List<DerivedTable> getDerivedTables()
	{
		return getTableList().stream().filter(DerivedTable.class::isInstance).map(DerivedTable.class::cast).collect(Collectors.toList());
	}

	@Override
	public void addSortColumn(SortColumn sortColumn)
	{
		sortColumns.add(sortColumn);
	}

	@Override
	public List<SortColumn> getSortColumns()
	{
		return sortColumns;
	}

	@Override
	public void setRange(Range range)
	{
		this.range = range;
	}

	@Override
	public Range getRange()
	{
		return range;
	}

	@Override
	public void setLock(boolean lock)
	{
		this.lock = lock;
	}

	@Override
	public boolean getLockStatus()
	{
		return lock;
	}
}
