/*
 * Checks how a MangoBean biter runs a call under each TransactionType. It shows whether the biter
 * starts, joins, suspends or avoids a transaction, how the call's outcome ends that transaction,
 * and that exceptions pass through unchanged. Every check goes through the shared DataAccess
 * transaction manager, and a synchronization records each completion status.
 */
package com.zoho.commons.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.persistence.DataAccess;
import com.zoho.commons.db.rdbms.enums.TransactionType;
import com.zoho.commons.exception.ZCLException;
import com.zoho.commons.logquery.internal.TransactionHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.junit.jupiter.api.Test;

class MangoBeanTest
{
	private static final TransactionManager MANAGER = DataAccess.getTransactionManager();

	/** Records the status each transaction the call runs in completes with. */
	private static int statusRecordedIn(List<Integer> completions) throws Exception
	{
		// Needs a current transaction, because with none getTransaction returns null and this line
		// fails; the status read inside the call shows the call ran in an active transaction.
		MANAGER.getTransaction().registerSynchronization(new TransactionHandler(completions::add));
		return MANAGER.getStatus();
	}

	@Test
	void eachTransactionTypeRunsTheCallWithItsTransaction() throws Exception
	{
		List<Integer> completions = new ArrayList<>();
		// With no outer transaction, both types start their own: a normal return commits it, an
		// exception rolls it back, and either way no transaction is current afterwards.
		for (TransactionType type : List.of(TransactionType._REQUIRES, TransactionType._REQUIRES_NEW))
		{
			MangoBean biter = MangoBean.newBiter(type);
			assertEquals(Status.STATUS_ACTIVE, biter.sourBite(() -> statusRecordedIn(completions)));
			assertThrows(IllegalStateException.class, () -> biter.sourBite(() -> {
				statusRecordedIn(completions);
				throw new IllegalStateException("sour");
			}));
			assertEquals(Status.STATUS_NO_TRANSACTION, MANAGER.getStatus());
		}
		// Two completions per type, in call order: committed after the normal return, rolled back
		// after the throwing call.
		assertEquals(List.of(Status.STATUS_COMMITTED, Status.STATUS_ROLLEDBACK, Status.STATUS_COMMITTED, Status.STATUS_ROLLEDBACK), completions);
		// SUPPORTS starts nothing when no transaction exists, so the call sees none.
		assertEquals(Status.STATUS_NO_TRANSACTION, MangoBean.newBiter(TransactionType._SUPPORTS).sourBite(MANAGER::getStatus));

		// From here an outer transaction is current, which shows which types join it and which
		// step around it.
		MANAGER.begin();
		try
		{
			Transaction outer = MANAGER.getTransaction();
			assertSame(outer, MangoBean.newBiter(TransactionType._REQUIRES).sourBite(MANAGER::getTransaction));
			assertSame(outer, MangoBean.newBiter(TransactionType._SUPPORTS).sourBite(MANAGER::getTransaction));
			// REQUIRES_NEW suspends the outer transaction and runs a fresh one, and that one is
			// already committed when the call returns.
			Transaction inner = MangoBean.newBiter(TransactionType._REQUIRES_NEW).sourBite(MANAGER::getTransaction);
			assertNotNull(inner);
			assertNotSame(outer, inner);
			assertEquals(Status.STATUS_COMMITTED, inner.getStatus());
			// NO_SUPPORT suspends the outer transaction too, so the call sees none; the next two
			// checks show the outer transaction resumed and still active.
			assertNull(MangoBean.newBiter(TransactionType._NO_SUPPORT).sourBite(MANAGER::getTransaction));
			assertSame(outer, MANAGER.getTransaction());
			assertEquals(Status.STATUS_ACTIVE, outer.getStatus());
		}
		finally
		{
			// The outer transaction is rolled back so that no transaction stays bound to the
			// thread for later tests.
			MANAGER.rollback();
		}
	}

	@Test
	void aCheckedExceptionReachesTheCallerUnwrapped()
	{
		IOException thrown = new IOException("disk");
		IOException caught = assertThrows(IOException.class, () -> MangoBean.newBiter(TransactionType._REQUIRES_NEW).sourBite(() -> {
			throw thrown;
		}));
		// The caller gets the very IOException the call threw, not a wrapper around it.
		assertSame(thrown, caught);
		// A null transaction type is refused with ZCLException when the biter is made.
		assertThrows(ZCLException.class, () -> MangoBean.newBiter("ds1", null));
	}
}
