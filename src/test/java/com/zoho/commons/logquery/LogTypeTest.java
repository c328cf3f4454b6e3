/*
 * Tests the log query service's log type manager against a server started once for the class. It
 * creates a log type with typed, flagged fields and fetches it by name and through the full
 * listing. It deletes log types directly and inside a JTA transaction, and checks that a service
 * error reaches the caller. Each test uses its own log type names, so the tests do not depend on
 * the order they run in.
 */
package com.zoho.commons.logquery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.DataAccess;
import com.zoho.commons.logquery.exception.LQException;
import com.zoho.commons.logquery.exception.LQFieldException;
import com.zoho.commons.logquery.exception.LQLogTypeException;
import com.zoho.commons.logquery.internal.LQConstants.FieldDataType;
import com.zoho.commons.logquery.internal.LQConstants.LogTypeCategory;
import com.zoho.commons.logquery.internal.LQConstants.LogTypeStatus;
import com.zoho.commons.logquery.internal.logtype.LogTypeImpl;
import com.zoho.commons.logquery.internal.logtype.LogTypeManagerImpl;
import com.zoho.logs.query.LogQueryServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.transaction.TransactionManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LogTypeTest
{
	private final LogTypeManager manager = LogTypeManagerImpl.instance();

	@BeforeAll
	static void startService() throws Exception
	{
		// Started once before any test, since every manager call in this class goes to the running
		// service.
		LogQueryServer.start();
	}

	@Test
	void createsAndListsLogTypes() throws LQException
	{
		// Each builder call sets one property: path is only searchable and status is only group-by
		// enabled, which the loop below checks both ways.
		Field path = manager.getFieldInstantiator().withName("path").withDataType(FieldDataType.STRING).searchableThroughQuery().instance();
		Field status = manager.getFieldInstantiator().withName("status").withDataType(FieldDataType.INT).groupByEnabled().instance();
		manager.getLogTypeCreator().createOrUpdate("access", LogTypeCategory.ACCESS, List.of(path, status));
		LogType fetched = manager.getLogType("access");
		assertEquals(LogTypeCategory.ACCESS, fetched.getCategory());
		// An unknown name gives null, not an exception.
		assertNull(manager.getLogType("unknown"));
		// A field with a name but no data type is refused when instance() builds it.
		assertThrows(LQFieldException.class, () -> manager.getFieldInstantiator().withName("nameless").instance());

		LogType listed = null;
		// Scans the whole listing and keeps the last log type named access, so the listed copy is
		// checked alongside the fetched one.
		for (Iterator<LogType> all = manager.getAllLogTypes(); all.hasNext();)
		{
			LogType logType = all.next();
			listed = logType.getName().equals("access") ? logType : listed;
		}
		for (LogType logType : List.of(listed, fetched))
		{
			assertEquals(LogTypeStatus.ACTIVE, logType.getStatus());
			List<Field> fields = new ArrayList<>();
			// Fields come back in the order passed to createOrUpdate: path at index 0, status at
			// index 1.
			logType.getFields().forEachRemaining(fields::add);
			assertEquals("path", fields.get(0).getFieldName());
			assertEquals(FieldDataType.STRING, fields.get(0).getDataType());
			assertTrue(fields.get(0).isSearchable());
			assertFalse(fields.get(0).isGroupBy());
			assertEquals(FieldDataType.INT, fields.get(1).getDataType());
			assertTrue(fields.get(1).isGroupBy());
			assertFalse(fields.get(1).isSearchable());
		}
	}

	@Test
	void deletesAtOnceOrOnCommit() throws Exception
	{
		LogType retired = manager.getLogTypeCreator().createOrUpdate("retired", LogTypeCategory.AUDIT, List.of());
		// Outside a transaction the delete takes effect at once.
		manager.deleteLogType(retired);
		assertNull(manager.getLogType("retired"));

		LogType kept = manager.getLogTypeCreator().createOrUpdate("kept", LogTypeCategory.AUDIT, List.of());
		TransactionManager transactions = DataAccess.getTransactionManager();
		transactions.begin();
		// Inside a transaction the delete depends on the outcome: after a rollback the log type is
		// still there.
		manager.deleteLogType(kept);
		transactions.rollback();
		assertNotNull(manager.getLogType("kept"));

		transactions.begin();
		manager.deleteLogType(kept);
		// Before commit the log type is still visible; it disappears only once commit returns.
		assertNotNull(manager.getLogType("kept"));
		transactions.commit();
		assertNull(manager.getLogType("kept"));
	}

	@Test
	void aServiceErrorReachesTheCaller()
	{
		// A LogTypeImpl that has only a name was never created, so the service reports it as
		// unknown.
		LogTypeImpl unknown = new LogTypeImpl();
		unknown.setLogTypeName("unknown");
		LQLogTypeException error = assertThrows(LQLogTypeException.class, () -> manager.deleteLogType(unknown));
		// The full message is the assertion's failure text, so a different service error shows
		// what actually came back.
		assertTrue(error.getMessage().contains("No such log type"), error.getMessage());
	}
}
