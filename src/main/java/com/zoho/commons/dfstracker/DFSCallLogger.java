/*
 * Keeps per-thread counters in a two-slot array, with slot 0 for reads and slot 1 for writes; this
 * class only adds to them and never resets them.
 */
package com.zoho.commons.dfstracker;

/**
 * Counts the storage reads and writes made by the current request, that is, on the current thread.
 */
public final class DFSCallLogger
{
	private static final ThreadLocal<long[]> READS_AND_WRITES = ThreadLocal.withInitial( () -> new long[2] );

	private DFSCallLogger()
	{
	}

	public static void logDFSRead()
	{
		READS_AND_WRITES.get()[0]++;
	}

	public static void logDFSWrite()
	{
		READS_AND_WRITES.get()[1]++;
	}

	public static long getDFSReadCount()
	{
		return READS_AND_WRITES.get()[0];
	}

	public static long getDFSWriteCount()
	{
		return READS_AND_WRITES.get()[1];
	}
}
