/* Stand-in for the relational framework's join (outside code, not served by any registry): base table columns equal to referenced table columns. */
package com.adventnet.ds.query;

public class Join
{
	public static final int LEFT_JOIN = 1;
	public static final int INNER_JOIN = 2;

	private final Table baseTable;
	private final Table referencedTable;
	private final String[] baseTableColumns;
	private final String[] referencedTableColumns;
	private final int joinType;

	public Join(String baseTable, String referencedTable, String[] baseTableColumns, String[] referencedTableColumns, int joinType)
	{
		this(Table.getTable(baseTable), Table.getTable(referencedTable), baseTableColumns, referencedTableColumns, joinType);
	}

	public Join(Table baseTable, Table referencedTable, String[] baseTableColumns, String[] referencedTableColumns, int joinType)
	{
		this.baseTable = baseTable;
		this.referencedTable = referencedTable;
		this.baseTableColumns = baseTableColumns;
		this.referencedTableColumns = referencedTableColumns;
		this.joinType = joinType;
	}

	public Table getBaseTable()
	{
		return baseTable;
	}

	public Table getReferencedTable()
	{
		return referencedTable;
	}

	public String[] getBaseTableColumns()
	{
		return baseTableColumns;
	}

	public String[] getReferencedTableColumns()
	{
		return referencedTableColumns;
	}

	public int getJoinType()
	{
		return joinType;
	}
}
