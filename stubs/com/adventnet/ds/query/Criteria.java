/*
 * Stand-in for the relational framework's criteria (outside code, not served by any registry): a
 * column compared with a value (comparator 0 is equality), or two criteria joined with AND.
 */
package com.adventnet.ds.query;

public class Criteria
{
	private final Column column;
	private final Object value;
	private final int comparator;
	private final boolean caseSensitive;
	private final Criteria left;
	private final Criteria right;

	public Criteria(Column column, Object value, int comparator)
	{
		this(column, value, comparator, true);
	}

	public Criteria(Column column, Object value, int comparator, boolean caseSensitive)
	{
		this(column, value, comparator, caseSensitive, null, null);
	}

	private Criteria(Column column, Object value, int comparator, boolean caseSensitive, Criteria left, Criteria right)
	{
		this.column = column;
		this.value = value;
		this.comparator = comparator;
		this.caseSensitive = caseSensitive;
		this.left = left;
		this.right = right;
	}

	public Criteria and(Criteria other)
	{
		return new Criteria(null, null, 0, true, this, other);
	}

	public Column getColumn()
	{
		return column;
	}

	public Object getValue()
	{
		return value;
	}

	public int getComparator()
	{
		return comparator;
	}

	public boolean isCaseSensitive()
	{
		return caseSensitive;
	}

	/** Null unless this criteria joins two with AND. */
	public Criteria getLeftCriteria()
	{
		return left;
	}

	public Criteria getRightCriteria()
	{
		return right;
	}
}
