/* Stand-in for the relational framework's query parts (outside code, not served by any registry): a base table, joins and criteria. */
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

abstract class BaseQuery implements Query
{
	private final Table baseTable;
	private final List<Join> joins = new ArrayList<>();
	private Criteria criteria;

	BaseQuery(Table baseTable)
	{
		this.baseTable = baseTable;
	}

	/** The base table, then each join's referenced table. */
	public List<Table> getTableList()
	{
		List<Table> tables = new ArrayList<>(List.of(baseTable));
		joins.forEach(join -> tables.add(join.getReferencedTable()));
		return tables;
	}

	public String getTableName()
	{
		return baseTable.getTableName();
	}

	public void addJoin(Join join)
	{
		joins.add(join);
	}

	public List<Join> getJoins()
	{
		return joins;
	}

	public void setCriteria(Criteria criteria)
	{
		this.criteria = criteria;
	}

	public Criteria getCriteria()
	{
		return criteria;
	}
}
