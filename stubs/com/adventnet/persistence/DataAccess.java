/* Stand-in for the persistence framework's data access entry point (outside code, not served by any registry): its transaction manager. */
package com.adventnet.persistence;

import javax.transaction.TransactionManager;

public final class DataAccess
{
	private static final TransactionManager TRANSACTION_MANAGER = new LocalTransactionManager();

	private DataAccess()
	{
	}

	public static TransactionManager getTransactionManager()
	{
		return TRANSACTION_MANAGER;
	}
}
