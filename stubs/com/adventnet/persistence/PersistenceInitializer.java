/* Stand-in for the persistence framework's start-up (outside code, not served by any registry). */
package com.adventnet.persistence;

public final class PersistenceInitializer
{
	private PersistenceInitializer()
	{
	}

	/** Whether the server starts on a fresh database: the system property cold.start. */
	public static boolean isColdStart()
	{
		return Boolean.getBoolean("cold.start");
	}
}
