/*
 * Exercises the project manager against a running log query server and a relational store. It
 * covers creating, finding and deleting projects, associating log types with them, and putting and
 * searching records. Before each test the project and association tables are dropped and rebuilt
 * from the dialect's schema script, so every test starts with no rows, while the access log type
 * is created once for all tests. Checks compare three views of the same state: the manager's
 * answers, rows read back with SQL, and what the server reports for the project's app id. Several
 * tests wrap calls in the data access transaction manager to show that server-side changes follow
 * commit or rollback.
 */
package com.zoho.commons.logquery.internal.project;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.DataAccess;
import com.zoho.commons.TestConf;
import com.zoho.commons.TestSupplier;
import com.zoho.commons.db.rdbms.Rdb;
import com.zoho.commons.logquery.LQProject;
import com.zoho.commons.logquery.LogType;
import com.zoho.commons.logquery.ProjectManager;
import com.zoho.commons.logquery.QueryBuilder;
import com.zoho.commons.logquery.data.LogRecord;
import com.zoho.commons.logquery.exception.LQProjectException;
import com.zoho.commons.logquery.exception.LQUploadException;
import com.zoho.commons.logquery.internal.LQConstants.LogTypeCategory;
import com.zoho.commons.logquery.internal.LQConstants.ProjectUploadType;
import com.zoho.commons.logquery.internal.LQConstants.QuerySortOrder;
import com.zoho.commons.logquery.internal.LQConstants.QueryType;
import com.zoho.commons.logquery.internal.logtype.LogTypeManagerImpl;
import com.zoho.commons.queue.QueueInitializer;
import com.zoho.logs.query.LogQueryServer;
import com.zoho.queue.agent.InProcessBroker;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.transaction.TransactionManager;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LQProjectTest
{
	/**
	 * Reads back the searchable days stored for one project and log type; an empty list means no
	 * association row exists, which is how the tests check removal.
	 */
	private static final String ASSOCIATION_DAYS = "SELECT SEARCHABLE_DAYS FROM LQ_Log_Type_Association WHERE PROJECT_ID = ? AND LOGTYPE_NAME = ?";
	/**
	 * Shared supplier; the ZQUEUE test sets its topic and queue properties and clears them in a
	 * finally block, so other tests see neither.
	 */
	private static final TestSupplier SUPPLIER = TestSupplier.get();
	/**
	 * Created once in startService and reused by every test as the log type to associate and to
	 * put records into.
	 */
	private static LogType access;
	private final ProjectManager manager = ProjectManagerImpl.instance();
	private final TransactionManager transactions = DataAccess.getTransactionManager();

	@BeforeAll
	static void startService() throws Exception
	{
		// Started before the log type is created; tests then read the server's state through its
		// static appId, association and records lookups.
		LogQueryServer.start();
		access = LogTypeManagerImpl.instance().getLogTypeCreator().createOrUpdate("access", LogTypeCategory.ACCESS, List.of());
	}

	@BeforeEach
	void useMariaDB() throws Exception
	{
		// Every test begins on the mysql tables; createsFindsAndDeletesProjects switches dialect
		// inside its own loop.
		tables("mysql");
	}

	@AfterEach
	void defaultDialect()
	{
		// Clears the dialect so a postgres choice made inside one test does not carry into the
		// next.
		System.clearProperty("db.dialect");
	}

	/** The shipped data dictionary in the conf dir, and its tables, new, from the shipped schema on the dialect's server. */
	private static void tables(String dialect) throws Exception
	{
		TestConf.modules("logquery");
		TestConf.file("logquery", "data-dictionary.xml", resource("/logquery/data-dictionary.xml"));
		System.setProperty("db.dialect", dialect);
		// Dropping both tables discards every row an earlier test left behind.
		Rdb.run("DROP TABLE IF EXISTS LQ_Log_Type_Association");
		Rdb.run("DROP TABLE IF EXISTS LQ_Project");
		// The script is split on semicolons, so no statement in it may hold a semicolon inside a
		// literal; the blank piece after the last semicolon is skipped.
		for (String statement : resource("/logquery/schema-" + dialect + ".sql").split(";"))
		{
			if (!statement.isBlank())
			{
				Rdb.run(statement);
			}
		}
	}

	private static String resource(String name) throws Exception
	{
		// A missing resource gives a null stream, so readAllBytes fails with a
		// NullPointerException.
		return new String(LQProjectTest.class.getResourceAsStream(name).readAllBytes(), StandardCharsets.UTF_8);
	}

	private LQProject associated(String name, ProjectUploadType uploadType) throws Exception
	{
		LQProject project = manager.getProjectCreator().create(name, uploadType);
		// Retention 30, searchable 7 and the description "Access log" are the values the tests
		// later expect from ASSOCIATION_DAYS and from the server.
		project.getLogTypeAssociationManager().withLogType(access).withStorageRetentionDays(30).withSearchableDays(7).withDescription("Access log").associate();
		return project;
	}

	private static String appId(LQProject project)
	{
		// Casts to the implementation to reach the app id the server knows the project by; any
		// other LQProject implementation fails here.
		return ((LQProjectImpl) project).getProjectParams().getLqAppId();
	}

	@Test
	void createsFindsAndDeletesProjects() throws Exception
	{
		// Runs the whole lifecycle once per dialect; tables() empties the schema at the top of
		// each pass, so the second pass can reuse the name billing.
		for (String dialect : List.of("mysql", "postgres"))
		{
			tables(dialect);
			LQProject created = manager.getProjectCreator().create("billing", ProjectUploadType.FILE);
			LQProject billing = manager.getProject("billing");
			assertEquals(created.getProjectId(), billing.getProjectId());
			assertEquals(LogQueryServer.appId("billing"), appId(billing));
			assertEquals(ProjectUploadType.FILE, ((LQProjectImpl) billing).getProjectParams().getUploadType());
			// The stored row carries data space id ds1, the value the test supplier gives.
			assertEquals(List.of("billing"), Rdb.run("SELECT NAME FROM LQ_Project WHERE PROJECT_ID = ? AND ZCL_DATASPACE_ID = ?", billing.getProjectId(), "ds1"));
			assertTrue(billing.getAssociatedLogTypes().isEmpty());
			// An unknown name gives null, a blank name is refused, and creating billing a second
			// time throws LQProjectException.
			assertNull(manager.getProject("unknown"));
			assertThrows(IllegalArgumentException.class, () -> manager.getProject(" "));
			assertThrows(LQProjectException.class, () -> manager.getProjectCreator().create("billing", ProjectUploadType.FILE));

			// The association is made before the delete so the last check shows that deleting a
			// project also removes its association rows.
			billing.getLogTypeAssociationManager().withLogType(access).withStorageRetentionDays(30).withSearchableDays(7).associate();
			manager.deleteProject(billing);
			assertNull(LogQueryServer.appId("billing"));
			assertNull(manager.getProject("billing"));
			assertEquals(List.of(), Rdb.run(ASSOCIATION_DAYS, billing.getProjectId(), "access"));
		}
	}

	@Test
	void deletesAProjectAtTheServiceOnCommit() throws Exception
	{
		LQProject ledger = manager.getProjectCreator().create("ledger", ProjectUploadType.FILE);
		// Inside a transaction a rolled-back delete leaves both the server's app and the stored
		// project in place.
		transactions.begin();
		manager.deleteProject(ledger);
		transactions.rollback();
		assertNotNull(LogQueryServer.appId("ledger"));
		assertNotNull(manager.getProject("ledger"));

		transactions.begin();
		manager.deleteProject(ledger);
		// Until commit the server still has the app; it goes only when the commit runs.
		assertNotNull(LogQueryServer.appId("ledger"));
		transactions.commit();
		assertNull(LogQueryServer.appId("ledger"));
		assertEquals(List.of(), Rdb.run("SELECT NAME FROM LQ_Project"));
	}

	@Test
	void associatesUpdatesAndRemovesALogType() throws Exception
	{
		LQProject orders = associated("orders", ProjectUploadType.FILE);
		String appId = appId(orders);
		// The description reaches the server, though it is not among the stored days column.
		assertEquals("Access log", LogQueryServer.association(appId, "access").getString("description"));
		assertEquals(List.of(7), Rdb.run(ASSOCIATION_DAYS, orders.getProjectId(), "access"));
		assertEquals(Set.of("access"), manager.getProject("orders").getAssociatedLogTypes());
		// Associating the same log type a second time is refused.
		assertThrows(LQProjectException.class, () -> orders.getLogTypeAssociationManager().withLogType(access).withStorageRetentionDays(30).withSearchableDays(7).associate());

		// updateAssociation changes searchable days from 7 to 14 both on the server and in the
		// stored row.
		orders.getLogTypeAssociationManager().withLogType(access).withStorageRetentionDays(60).withSearchableDays(14).updateAssociation();
		assertEquals(14, LogQueryServer.association(appId, "access").getInt("searchableDays"));
		assertEquals(List.of(14), Rdb.run(ASSOCIATION_DAYS, orders.getProjectId(), "access"));

		// A removal inside a transaction leaves the server association until commit, then drops it
		// along with the row.
		transactions.begin();
		orders.getLogTypeAssociationManager().withLogType(access).removeAssociation();
		assertNotNull(LogQueryServer.association(appId, "access"));
		transactions.commit();
		assertNull(LogQueryServer.association(appId, "access"));
		assertEquals(List.of(), Rdb.run(ASSOCIATION_DAYS, orders.getProjectId(), "access"));

		// An associate inside a transaction reaches the server at once but is withdrawn on
		// rollback, leaving no row and no associated type.
		transactions.begin();
		orders.getLogTypeAssociationManager().withLogType(access).withStorageRetentionDays(30).withSearchableDays(7).associate();
		assertNotNull(LogQueryServer.association(appId, "access"));
		transactions.rollback();
		assertNull(LogQueryServer.association(appId, "access"));
		assertEquals(List.of(), Rdb.run(ASSOCIATION_DAYS, orders.getProjectId(), "access"));
		assertEquals(Set.of(), orders.getAssociatedLogTypes());

		// A removal that is rolled back keeps everything: the server association, the 7 days and
		// the associated type set.
		orders.getLogTypeAssociationManager().withLogType(access).withStorageRetentionDays(30).withSearchableDays(7).associate();
		transactions.begin();
		orders.getLogTypeAssociationManager().withLogType(access).removeAssociation();
		transactions.rollback();
		assertNotNull(LogQueryServer.association(appId, "access"));
		assertEquals(List.of(7), Rdb.run(ASSOCIATION_DAYS, orders.getProjectId(), "access"));
		assertEquals(Set.of("access"), orders.getAssociatedLogTypes());
	}

	@Test
	void putsRecordsAndSearchesThem() throws Exception
	{
		LQProject clicks = associated("clicks", ProjectUploadType.FILE);
		List<LogRecord> records = new ArrayList<>();
		for (String path : List.of("/a", "/b", "/c", "/d"))
		{
			// Only /b gets 404, so the query status = 200 below matches /a, /c and /d.
			records.add(clicks.getLogRecordBuilder().setString("path", path).setInt("status", path.equals("/b") ? 404 : 200).build());
		}
		clicks.put(access, records);
		// String arrays round-trip through the record builder unchanged.
		assertArrayEquals(new String[] {"x", "y"}, clicks.getLogRecordBuilder().setStringArray("tags", new String[] {"x", "y"}).build().getStringArray("tags"));
		assertEquals(4, LogQueryServer.records(appId(clicks), "access").size());

		LocalDateTime now = LocalDateTime.now();
		// The window runs from an hour before now to a minute after, covering records just put.
		QueryBuilder ok = clicks.getQueryBuilder().query("status = 200").fromDate(now.minusHours(1)).toDate(now.plusMinutes(1)).withResponseType(QueryType.LOGS).withLogsPerFetch(2);
		assertEquals(List.of("/a", "/c", "/d"), paths(ok.search()));
		// The same builder is reused: descending order with page id 1 gives the first page of two,
		// /d then /c, out of the three matches.
		assertEquals(List.of("/d", "/c"), paths(ok.withOrder(QuerySortOrder.DESC).withPageId(1).search()));

		LogType audit = LogTypeManagerImpl.instance().getLogTypeCreator().createOrUpdate("audit", LogTypeCategory.AUDIT, List.of());
		// audit is not associated with clicks, so putting into it fails with LQUploadException.
		assertThrows(LQUploadException.class, () -> clicks.put(audit, records.get(0)));
	}

	private static List<String> paths(List<LogRecord> records)
	{
		List<String> paths = new ArrayList<>();
		records.forEach(record -> paths.add(record.getString("path")));
		return paths;
	}

	@Test
	void aZQueueProjectSendsEachRecordToTheTopic() throws Exception
	{
		LQProject events = associated("events", ProjectUploadType.ZQUEUE);
		LogRecord record = events.getLogRecordBuilder().setString("path", "/q").build();
		// Without a queue topic in the supplier, a put on a ZQUEUE project is refused.
		assertThrows(LQUploadException.class, () -> events.put(access, record));

		SUPPLIER.zqTopic = "lqlogs";
		SUPPLIER.queueProperties = new Properties();
		try
		{
			// Configures the lqlogs topic with string keys and values and synchronous send, so
			// each put has reached the topic before put returns.
			TestConf.file("logquery", "zcl-queue.properties", "lqlogs.queue.type=ZQUEUE\nlqlogs.zqueue.service=logquery\nlqlogs.key.class=java.lang.String\n"
					+ "lqlogs.value.class=java.lang.String\nlqlogs.producer.synchronous.send=true\n");
			QueueInitializer.initialize();
			events.put(access, List.of(record, record));
			List<List<Object>> sent = new ArrayList<>();
			// Reads back what reached the topic under consumer lq-test, turning each key from JSON
			// into a map and each value into a string.
			InProcessBroker.topic("lqlogs").poll("lq-test", 10, 1000).forEach(sentRecord -> sent.add(
					List.of(new JSONObject(new String(sentRecord.key(), StandardCharsets.UTF_8)).toMap(), new String(sentRecord.value(), StandardCharsets.UTF_8))));
			// Each message's key names the project's app id and the log type, and its value is the
			// record as JSON.
			List<Object> sentRecord = List.of(Map.of("appid", appId(events), "logtype", "access"), "{\"path\":\"/q\"}");
			// Putting a list holding the same record twice sends two identical messages.
			assertEquals(List.of(sentRecord, sentRecord), sent);
		}
		finally
		{
			SUPPLIER.zqTopic = null;
			SUPPLIER.queueProperties = null;
		}
	}
}
