/*
 * Tests how ZCLSQLException.getException turns a caught exception into one of its typed
 * subclasses. The choice depends on the cause's class, message text and vendor error code. It also
 * tests how already converted, unchecked and null exceptions are handled, and how an optional
 * message is formatted.
 */
package com.zoho.commons.exception.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.ds.query.QueryConstructionException;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class ZCLSQLExceptionTest
{
	@Test
	void eachCauseGivesItsKind()
	{
		assertEquals(BatchUpdateException.class, ZCLSQLException.getException(new java.sql.BatchUpdateException()).getClass());
		assertEquals(TxnTimeoutException.class, ZCLSQLException.getException(new SQLException(
				"x cannot getConnection when the Txn Status is STATUS_MARKED_ROLLBACK. Increase the transaction timeout.")).getClass());
		assertEquals(DBConnectionExhaustedException.class, ZCLSQLException.getException(new SQLException(
				"No ManagedConnections available within configured blocking timeout: 30")).getClass());
		// The timeout message alone is not enough: with vendor code -9999 it becomes a
		// QueryTimeoutException, while the same message with code 1 stays a plain ZCLSQLException.
		assertEquals(QueryTimeoutException.class, ZCLSQLException.getException(new SQLException(
				"maximum statement execution time exceeded", "S1", -9999)).getClass());
		assertEquals(ZCLSQLException.class, ZCLSQLException.getException(new SQLException(
				"maximum statement execution time exceeded", "S1", 1)).getClass());
		// A QueryConstructionException matches no rule and falls back to the generic kind.
		assertEquals(ZCLSQLException.class, ZCLSQLException.getException(new QueryConstructionException("q")).getClass());
	}

	@Test
	void convertedOnesComeBackAndRuntimeOnesAreRethrown()
	{
		ZCLSQLException converted = new ZCLSQLException("done");
		// An exception that is already a ZCLSQLException comes back as the same instance, and the
		// format and its arguments are not applied.
		assertSame(converted, ZCLSQLException.getException(converted, "ignored %s", 1));
		IllegalStateException runtime = new IllegalStateException();
		assertSame(runtime, assertThrows(IllegalStateException.class, () -> ZCLSQLException.getException(runtime)));
		assertThrows(IllegalArgumentException.class, () -> ZCLSQLException.getException(null));
		// Arguments beyond the placeholders are appended in brackets: "t" and 3 fill the two %s,
		// and the leftover "x" becomes " [x]".
		assertEquals("table t: 3 [x]", ZCLSQLException.getException(new SQLException("s"), "table %s: %s", "t", 3, "x").getMessage());
	}
}
