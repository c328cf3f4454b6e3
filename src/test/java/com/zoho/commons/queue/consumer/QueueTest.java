/*
 * Drives the queue layer end to end through configuration files. An in-memory topic, mails, and a
 * partitioned ZQUEUE topic are loaded from the shop module's zcl-queue.properties, producers send
 * to them, and consumers pass each message to RecordingProcessor, which writes a line into SEEN.
 * Tests read SEEN with timeouts because consumers run on their own threads, and use GATE to hold a
 * consumer busy. setUp gives each test a fresh partitioned topic and enables consumption on it,
 * and tearDown releases GATE before shutting consumers down so no thread is left blocked. Other
 * tests cover send retries and fallback, the failure log record, configuration errors and a full
 * executor queue.
 */
package com.zoho.commons.queue.consumer;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.mfw.message.Messenger;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.LocalTransactionManager;
import com.zoho.commons.TestConf;
import com.zoho.commons.TestSupplier;
import com.zoho.commons.queue.PQConstants;
import com.zoho.commons.queue.PQTopicInfo;
import com.zoho.commons.queue.QueueConfig;
import com.zoho.commons.queue.QueueInitializer;
import com.zoho.commons.queue.exception.ZCLQueueException;
import com.zoho.commons.queue.exception.ZCLQueueRuntimeException;
import com.zoho.commons.queue.exception.ZCLQueueRuntimeException.QueueErrorCode;
import com.zoho.commons.queue.producer.InMemoryQProducer;
import com.zoho.commons.queue.producer.PQFallback;
import com.zoho.commons.queue.producer.PQProducer;
import com.zoho.commons.queue.producer.Producer;
import com.zoho.logs.logclient.v2.json.ZLMap;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.transaction.Status;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class QueueTest
{
	/**
	 * One line per processed message, taken by next() and by polls that expect nothing more.
	 */
	static final BlockingQueue<String> SEEN = new LinkedBlockingQueue<>();
	/**
	 * One line per message handed to RecordingFallback.
	 */
	static final BlockingQueue<String> FALLBACKS = new LinkedBlockingQueue<>();
	/**
	 * Starts with no permits, so a message with value wait blocks its consumer thread until a test
	 * releases a permit or five seconds pass.
	 */
	static final Semaphore GATE = new Semaphore(0);
	/**
	 * Numbers the per-test topics orders1, orders2 and so on.
	 */
	private static final AtomicInteger TOPICS = new AtomicInteger();

	/** The broker keeps its records for the whole JVM, so each test has a topic of its own. */
	private String orders;

	/** Records "key=value timeout status thread" (status: the thread's transaction's); a key "ds.." names a data space, "zero" asks for timeout 0. */
	public static class RecordingProcessor implements Processor<String, String>
	{
		@Override
		public String getDataSpaceName(String key, String value)
		{
			// With null the message runs with no transaction, as the k=v line in the startup test
			// shows; a key starting with ds runs in an active transaction with the configured
			// timeout 30.
			return key.startsWith("ds") ? "ds1" : null;
		}

		@Override
		public Integer getTransactionTimeout(String key, String value)
		{
			// A 0 timeout is refused by processMessage before process runs; null keeps the
			// configured timeout.
			return "zero".equals(value) ? 0 : null;
		}

		@Override
		public void process(String key, String value) throws Exception
		{
			SEEN.add(key + "=" + value + " " + ((LocalTransactionManager) DataAccess.getTransactionManager()).getTransactionTimeout() + " " + DataAccess.getTransactionManager().getStatus() + " " + Thread.currentThread().getName());
			if ("wait".equals(value))
			{
				// The tryAcquire result is ignored, so a missing release only delays the message
				// by five seconds.
				GATE.tryAcquire(5, TimeUnit.SECONDS);
			}
			if ("boom".equals(value))
			{
				throw new IllegalStateException("boom");
			}
		}
	}

	public static class RecordingFallback implements PQFallback<String, String>
	{
		@Override
		public void handleFallback(String topicName, String key, String value)
		{
			FALLBACKS.add(topicName + " " + key + "=" + value);
		}
	}

	@BeforeEach
	void setUp() throws Exception
	{
		orders = "orders" + TOPICS.incrementAndGet();
		PQConstants.CONSUMER_ENABLED_TOPICS.add(orders);
		// A non-null Properties lets ServiceInfoHolder.getZQProperties succeed;
		// ServiceInfoHolderTest shows it throws while this is null.
		TestSupplier.get().queueProperties = new Properties();
		SEEN.clear();
		FALLBACKS.clear();
		// Clears the permits left by the previous test's release(10).
		GATE.drainPermits();
		TestConf.modules("shop");
	}

	@AfterEach
	void tearDown() throws Exception
	{
		// Released before shutdown so a consumer waiting on a wait message can finish.
		GATE.release(10);
		QueueInitializer.shutdownConsumers();
		PQConstants.CONSUMER_ENABLED_TOPICS.remove(orders);
		TestSupplier.get().queueProperties = null;
	}

	private String pq(String topic)
	{
		// The trailing newline lets another topic's lines be appended, as the retry test does with
		// pq(orders) + pq("refunds"); the lines are joined with newlines, which the configuration
		// test relies on when it removes the group name line.
		return String.join("\n", topic + ".queue.type=ZQUEUE", topic + ".zqueue.service=shop", topic + ".key.class=java.lang.String",
			topic + ".value.class=java.lang.String", topic + ".producer.synchronous.send=true", topic + ".producer.fallback.class=" + RecordingFallback.class.getName(),
			topic + ".consumer.group.name=billing", topic + ".consumer.processor.class=" + RecordingProcessor.class.getName(), topic + ".consumer.processor.transaction.timeout=30\n");
	}

	private String conf()
	{
		// mails gets two consumer threads and a queue of 10, and is started by its own
		// consumer.start setting.
		return String.join("\n", "mails.queue.type=IN_MEMORY_QUEUE", "mails.consumer.start=true", "mails.consumer.thread.count=2", "mails.consumer.queue.size=10",
			"mails.consumer.processor.class=" + RecordingProcessor.class.getName(), "mails.consumer.processor.transaction.timeout=30", pq(orders));
	}

	private void startWith(String conf) throws Exception
	{
		// Order matters: the file must exist before initialize reads it, and consumers are started
		// before the startup notification is published.
		TestConf.file("shop", "zcl-queue.properties", conf);
		QueueInitializer.initialize();
		QueueInitializer.startConsumers();
		Messenger.publish("startupNotification", null);
	}

	private static String next() throws InterruptedException
	{
		// Waits up to five seconds, then fails the test if no line arrived.
		String seen = SEEN.poll(5, TimeUnit.SECONDS);
		assertNotNull(seen);
		return seen;
	}

	/** Retries the action until it passes, for at most five seconds. */
	private static void eventually(Executable action) throws Exception
	{
		long deadline = System.currentTimeMillis() + 5000;
		while (true)
		{
			try
			{
				action.execute();
				return;
			}
			catch (Throwable failure)
			{
				// Failures before the deadline are retried every 20 ms; past it the last failure
				// is wrapped in an AssertionError.
				if (System.currentTimeMillis() > deadline)
				{
					throw new AssertionError(failure);
				}
				Thread.sleep(20);
			}
		}
	}

	@Test
	void initializeLoadsAnInMemoryAndAPartitionedTopic() throws Exception
	{
		TestConf.file("shop", "zcl-queue.properties", conf());
		QueueInitializer.initialize();
		assertTrue(QueueConfig.isInitialized());
		assertInstanceOf(InMemoryQProducer.class, Producer.getInstance("mails"));
		assertInstanceOf(PQProducer.class, Producer.getInstance(orders));
		// three partitions on one consumer server give it three listeners
		assertEquals(3, ((PQTopicInfo<?, ?>) QueueConfig.getTopicInfo(orders)).getConsumerInfo().getThreadCount());
	}

	@Test
	void startupNotificationStartsConsumersThatProcessEachMessageOnce() throws Exception
	{
		startWith(conf());
		// Retried because the mails consumer may not yet accept work right after startup.
		eventually(() -> Producer.getInstance("mails").send("k", "v"));
		// A plain key runs with no transaction; the timeout printed is whatever the manager holds,
		// hence the \d+ pattern.
		assertTrue(next().matches("k=v \\d+ " + Status.STATUS_NO_TRANSACTION + " mails-\\d"));
		Producer.getInstance("mails").send("ds", "v");
		assertTrue(next().startsWith("ds=v 30 " + Status.STATUS_ACTIVE + " mails-"));
		Producer.getInstance(orders).send("k", "v");
		assertTrue(next().startsWith("k=v "));
		// Nothing more arrives within 300 ms, so each of the three messages was processed once.
		assertNull(SEEN.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	void aBadTimeoutIsRefusedAndAFailedMessageIsLoggedAndCommitted() throws Exception
	{
		ProcessorInfo<String, String> processorInfo = new ProcessorInfo<>(new RecordingProcessor(), 30);
		// Calls processMessage with no consumer running; the 0 timeout is refused with
		// INVALID_TXN_TIMEOUT_VALUE before process runs, so SEEN stays empty.
		ZCLQueueException refused = assertThrows(ZCLQueueException.class, () -> ConsumerProcessorUtil.processMessage(processorInfo, "ds", "zero"));
		assertEquals(ZCLQueueException.QueueErrorCode.INVALID_TXN_TIMEOUT_VALUE, refused.getErrorCode());
		assertTrue(SEEN.isEmpty());
		// An exception from process comes back as APPLICATION_SPECIFIC_ERROR; the line it wrote is
		// cleared afterwards.
		ZCLQueueException failed = assertThrows(ZCLQueueException.class, () -> ConsumerProcessorUtil.processMessage(processorInfo, "k", "boom"));
		assertEquals(ZCLQueueException.QueueErrorCode.APPLICATION_SPECIFIC_ERROR, failed.getErrorCode());
		SEEN.clear();

		List<ZLMap> logs = new CopyOnWriteArrayList<>();
		Handler handler = new Handler()
		{
			@Override
			public void publish(LogRecord record)
			{
				// Keeps the ZLMap that QLogsListener passes as the first parameter of each log
				// record.
				logs.add((ZLMap) record.getParameters()[0]);
			}

			@Override
			public void flush()
			{
			}

			@Override
			public void close()
			{
			}
		};
		Logger logger = Logger.getLogger(QLogsListener.class.getName());
		logger.addHandler(handler);
		try
		{
			startWith(conf());
			Producer.getInstance(orders).send("k", "boom");
			// A failing message on the partitioned topic yields one log entry with status failed,
			// the topic and a request id.
			eventually(() -> assertEquals(1, logs.size()));
			assertEquals("failed", logs.get(0).get("_c_zc_status"));
			assertEquals(orders, logs.get(0).get("_c_zc_topic"));
			assertNotNull(logs.get(0).get("zclq_req_id"));
			// Processed once and not redelivered within 300 ms.
			next();
			assertNull(SEEN.poll(300, TimeUnit.MILLISECONDS));
			Producer.getInstance("mails").send("k", "boom");
			eventually(() -> assertEquals(2, logs.size()));
			// An in-memory failure is logged too, naming its queue type.
			assertEquals(List.of("IN_MEMORY_QUEUE", "failed"), List.of(logs.get(1).get("_c_zc_queuetype"), logs.get(1).get("_c_zc_status")));
		}
		finally
		{
			logger.removeHandler(handler);
		}
	}

	@Test
	void aFailingSendIsRetriedWithTheDelaysThenFallsBack() throws Exception
	{
		// The retry delays are a shared static array, so they are copied here and restored in
		// finally; each is cut to 100 ms.
		long[] delays = PQConstants.PRODUCER_RETRY_DELAY_IN_MILLIS.clone();
		Arrays.fill(PQConstants.PRODUCER_RETRY_DELAY_IN_MILLIS, 100);
		PQConstants.DIRECT_FALLBACK_TOPICS.add("refunds");
		// Names orders as the topic whose sends fail in this test, while refunds is listed for
		// direct fallback.
		System.setProperty("zq.failing.topics", orders);
		try
		{
			TestConf.file("shop", "zcl-queue.properties", pq(orders) + pq("refunds"));
			QueueInitializer.initialize();
			long start = System.currentTimeMillis();
			Producer.getInstance(orders).send("k", "v");
			// Each retry waits 100 ms, so the send takes at least 100 ms times
			// MAX_PRODUCER_RETRIES_COUNT; with a count of 3 that is at least 300 ms.
			assertTrue(System.currentTimeMillis() - start >= 100L * PQConstants.MAX_PRODUCER_RETRIES_COUNT);
			assertEquals(orders + " k=v", FALLBACKS.poll());
			Producer.getInstance("refunds").send("k", "v");
			// refunds goes to the fallback too; only its line remains because the orders line was
			// already polled.
			assertEquals(List.of("refunds k=v"), List.copyOf(FALLBACKS));
		}
		finally
		{
			System.arraycopy(delays, 0, PQConstants.PRODUCER_RETRY_DELAY_IN_MILLIS, 0, delays.length);
			PQConstants.DIRECT_FALLBACK_TOPICS.remove("refunds");
			System.clearProperty("zq.failing.topics");
		}
	}

	@Test
	void configurationErrorsHaveTheirCodesUnlessColdStartOrReadOnly() throws Exception
	{
		String topic = pq(orders);
		String badTimeout = topic.replace("timeout=30", "timeout=0");
		// Each refused file breaks one rule: no group name, timeout 0, timeout 301 while 30
		// passes, a processor class that is not a Processor, or max.poll.records 0.
		assertRefused(QueueErrorCode.INVALID_QUEUE_CONFIG_PROVIDED, topic.replace(orders + ".consumer.group.name=billing\n", ""));
		assertRefused(QueueErrorCode.INVALID_QUEUE_CONFIG_PROVIDED, badTimeout);
		assertRefused(QueueErrorCode.INVALID_QUEUE_CONFIG_PROVIDED, topic.replace("timeout=30", "timeout=301"));
		assertRefused(QueueErrorCode.INVALID_PROCESSOR_CLASS_CONFIGURED, topic.replace(RecordingProcessor.class.getName(), String.class.getName()));
		assertRefused(QueueErrorCode.INVALID_QUEUE_CONFIG_PROVIDED, topic + orders + ".consumer.max.poll.records=0\n");
		// The same topic defined in both the shop and bank modules gives TOPIC_ALREADY_EXISTS.
		TestConf.modules("shop", "bank");
		TestConf.file("bank", "zcl-queue.properties", topic);
		assertRefused(QueueErrorCode.TOPIC_ALREADY_EXISTS, topic);

		TestConf.modules("shop");
		TestConf.file("shop", "zcl-queue.properties", conf().replace("mails.consumer.processor.transaction.timeout=30", "mails.consumer.processor.transaction.timeout=0"));
		try
		{
			// Under cold.start the bad mails timeout does not fail initialize: orders still gets
			// its producer, while asking for mails throws.
			System.setProperty("cold.start", "true");
			QueueInitializer.initialize();
			assertInstanceOf(PQProducer.class, Producer.getInstance(orders));
			assertThrows(ZCLQueueRuntimeException.class, () -> Producer.getInstance("mails"));
			System.clearProperty("cold.start");
			// In read-only mode initialize finishes as well.
			System.setProperty("app.readonly.mode", "true");
			assertDoesNotThrow(QueueInitializer::initialize);
		}
		finally
		{
			System.clearProperty("cold.start");
			System.clearProperty("app.readonly.mode");
		}
	}

	private static void assertRefused(QueueErrorCode code, String conf) throws Exception
	{
		TestConf.file("shop", "zcl-queue.properties", conf);
		assertEquals(code, assertThrows(ZCLQueueRuntimeException.class, QueueInitializer::initialize).getErrorCode());
	}

	@Test
	void aFullQueueRefusesTheMessageAndShutdownStopsTheConsumers() throws Exception
	{
		// One consumer thread and a queue of one slot.
		startWith(conf().replace("thread.count=2", "thread.count=1").replace("queue.size=10", "queue.size=1"));
		Producer.getInstance(orders).send("k", "v");
		next();
		// a=wait occupies the only thread and b fills the only slot, so c is rejected with
		// CANNOT_SUBMIT_TASK_IN_EXECUTOR, whose cause names the topic.
		eventually(() -> Producer.getInstance("mails").send("a", "wait"));
		next();
		Producer.getInstance("mails").send("b", "v");
		ZCLQueueException refused = assertThrows(ZCLQueueException.class, () -> Producer.getInstance("mails").send("c", "v"));
		assertEquals(ZCLQueueException.QueueErrorCode.CANNOT_SUBMIT_TASK_IN_EXECUTOR, refused.getErrorCode());
		assertTrue(assertInstanceOf(RejectedExecutionException.class, refused.getCause()).getMessage().contains("mails"));
		// Freeing a lets the queued b run.
		GATE.release();
		assertTrue(next().startsWith("b=v"));

		// After shutdown the in-memory producer refuses sends, while a send to the partitioned
		// topic succeeds but no consumer processes it.
		QueueInitializer.shutdownConsumers();
		assertThrows(ZCLQueueException.class, () -> Producer.getInstance("mails").send("d", "v"));
		Producer.getInstance(orders).send("k", "v");
		assertNull(SEEN.poll(300, TimeUnit.MILLISECONDS));
	}
}
