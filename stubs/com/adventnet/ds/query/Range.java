/* Stand-in for the relational framework's row range (outside code, not served by any registry): rows skipped, then rows taken. */
package com.adventnet.ds.query;

public class Range
{
	private final int startIndex;
	private final int numOfObjects;

	public Range(int startIndex, int numOfObjects)
	{
		this.startIndex = startIndex;
		this.numOfObjects = numOfObjects;
	}

	/** The rows skipped, from 0. */
	public int getStartIndex()
	{
		return startIndex;
	}

	public int getNumOfObjects()
	{
		return numOfObjects;
	}
}
