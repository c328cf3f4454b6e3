/* Stand-in for the distributed file system's client type (outside code, not served by any registry). */
package com.adventnet.dfs;

public enum ClientType
{
	DEFAULT;

	public int getValue()
	{
		return ordinal();
	}
}
