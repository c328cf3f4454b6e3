/*
 * Stand-in for the persistence framework's transaction manager (outside code, not served by any
 * registry): one transaction per thread, no nesting; synchronizations run around completion and see
 * its status. Every synchronization gets afterCompletion; the first that throws is rethrown after all.
 */
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.List;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAResource;

public class LocalTransactionManager implements TransactionManager
{
	private static final int DEFAULT_TIMEOUT_SECONDS = 300;

	private final ThreadLocal<LocalTransaction> current = new ThreadLocal<>();
	private final ThreadLocal<Integer> timeoutSeconds = ThreadLocal.withInitial(() -> DEFAULT_TIMEOUT_SECONDS);

	@Override
	public void begin() throws NotSupportedException
	{
		if (current.get() != null)
		{
			throw new NotSupportedException("A transaction is already active on this thread");
		}
		current.set(new LocalTransaction(System.currentTimeMillis() + timeoutSeconds.get() * 1000L));
	}

	@Override
	public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SystemException
	{
		required().commit();
	}

	@Override
	public void rollback() throws SystemException
	{
		required().rollback();
	}

	@Override
	public int getStatus()
	{
		LocalTransaction txn = current.get();
		return txn == null ? Status.STATUS_NO_TRANSACTION : txn.status;
	}

	/** Null when no transaction is active on this thread. */
	@Override
	public Transaction getTransaction()
	{
		return current.get();
	}

	@Override
	public void resume(Transaction transaction)
	{
		// Sets the thread's transaction without any check, unlike the JTA contract, under which
		// resume throws IllegalStateException when the thread already has a transaction and
		// InvalidTransactionException for one that is not valid.
		current.set((LocalTransaction) transaction);
	}

	@Override
	public void setRollbackOnly() throws SystemException
	{
		required().setRollbackOnly();
	}

	/** For the transactions this thread begins next; 0 restores the default. */
	@Override
	public void setTransactionTimeout(int seconds) throws SystemException
	{
		if (seconds < 0)
		{
			throw new SystemException("Negative transaction timeout " + seconds);
		}
		timeoutSeconds.set(seconds == 0 ? DEFAULT_TIMEOUT_SECONDS : seconds);
	}

	/** The timeout the transactions this thread begins next get, in seconds. */
	public int getTransactionTimeout()
	{
		return timeoutSeconds.get();
	}

	@Override
	public Transaction suspend()
	{
		LocalTransaction txn = current.get();
		current.remove();
		return txn;
	}

	private LocalTransaction required() throws SystemException
	{
		LocalTransaction txn = current.get();
		if (txn == null)
		{
			throw new IllegalStateException("No transaction is active on this thread");
		}
		return txn;
	}

	private class LocalTransaction implements Transaction
	{
		private final long deadline;
		private final List<Synchronization> synchronizations = new ArrayList<>();
		private int status = Status.STATUS_ACTIVE;

		LocalTransaction(long deadline)
		{
			this.deadline = deadline;
		}

		@Override
		public void commit() throws RollbackException
		{
			if (System.currentTimeMillis() > deadline)
			{
				status = Status.STATUS_MARKED_ROLLBACK;
			}
			if (status == Status.STATUS_ACTIVE)
			{
				synchronizations.forEach(Synchronization::beforeCompletion);
			}
			if (status != Status.STATUS_ACTIVE)
			{
				complete(Status.STATUS_ROLLEDBACK);
				throw new RollbackException("The transaction was marked for rollback or timed out");
			}
			complete(Status.STATUS_COMMITTED);
		}

		@Override
		public void rollback()
		{
			complete(Status.STATUS_ROLLEDBACK);
		}

		private void complete(int finalStatus)
		{
			status = finalStatus;
			current.remove();
			RuntimeException first = null;
			for (Synchronization synchronization : synchronizations)
			{
				try
				{
					synchronization.afterCompletion(finalStatus);
				}
				catch (RuntimeException e)
				{
					if (first == null)
					{
						first = e;
					}
				}
			}
			if (first != null)
			{
				throw first;
			}
		}

		@Override
		public boolean delistResource(XAResource xaResource, int flag)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean enlistResource(XAResource xaResource)
		{
			// Always throws here, unlike a JTA transaction, which enlists the XA resource so that
			// it commits or rolls back with the transaction; delistResource above likewise always
			// throws.
			throw new UnsupportedOperationException();
		}

		@Override
		public int getStatus()
		{
			return status;
		}

		@Override
		public void registerSynchronization(Synchronization synchronization) throws RollbackException
		{
			if (status != Status.STATUS_ACTIVE)
			{
				throw new RollbackException("The transaction is no longer active");
			}
			synchronizations.add(synchronization);
		}

		@Override
		public void setRollbackOnly()
		{
			status = Status.STATUS_MARKED_ROLLBACK;
		}
	}
}
