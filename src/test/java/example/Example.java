/*
 * Runs three library features that need no server, in one pass over a temporary folder. It finds
 * cycles and a topological order from directed edges, then writes rows into a chunked multi-zip
 * and reads them back, and finally sends one message through an in-memory queue topic. The queue's
 * settings come from files written into the conf folder before the queue is initialized. Only the
 * first message matters: the processor counts down a shared latch, and main waits on it before
 * shutting the consumers down.
 */
package example;

import com.adventnet.mfw.message.Messenger;
import com.zoho.commons.db.rdbms.enums.BasicDataType;
import com.zoho.commons.db.rdbms.enums.ColumnDataType;
import com.zoho.commons.ds.collection.Pair;
import com.zoho.commons.ds.graph.Cycle;
import com.zoho.commons.ds.graph.GraphAssist;
import com.zoho.commons.ds.graph.Vertex;
import com.zoho.commons.io.StorageLocation;
import com.zoho.commons.queue.QueueInitializer;
import com.zoho.commons.queue.consumer.Processor;
import com.zoho.commons.queue.exception.ZCLQueueException;
import com.zoho.commons.queue.producer.Producer;
import com.zoho.internal.commons.io.MultiZipReader;
import com.zoho.internal.commons.io.MultiZipWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;

/** Uses the library as a caller does, on what needs no server: a graph, a multi-zip and an in-memory queue topic. */
public class Example
{
	/**
	 * Counted down once by PrintingProcessor on the consumer thread. main waits on it, so the
	 * consumers are not shut down before the message is handled.
	 */
	private static final CountDownLatch PROCESSED = new CountDownLatch(1);

	/**
	 * The queue properties below name this class for the mails topic, so it is the consumer's
	 * processor there and is not handed over as an instance.
	 */
	public static class PrintingProcessor implements Processor<String, String>
	{
		@Override
		public void process(String key, String message)
		{
			// The thread name shows that the message is handled on a consumer thread, not on main.
			System.out.println("queue: processed " + key + " = " + message + " on " + Thread.currentThread().getName());
			PROCESSED.countDown();
		}
	}

	public static void main(String[] args) throws Exception
	{
		// The one folder serves both as the zip storage and as the conf root. The conf files are
		// created only after the chunk listing, so that listing shows zip chunks alone.
		Path work = Files.createTempDirectory("example");
		// The conf dir is read once, when the library's settings load.
		System.setProperty("context.conf.dir", work.resolve("conf").toString());

		// a→b, b→c and c→a close one cycle; c→d leads out of it and is on no cycle.
		// Vertex::getData prints the strings rather than the vertex objects.
		GraphAssist<String> cyclic = new GraphAssist<>(List.of(new Pair<>("a", "b"), new Pair<>("b", "c"), new Pair<>("c", "a"), new Pair<>("c", "d")));
		for (Cycle<String> cycle : cyclic.getCycles())
		{
			System.out.println("graph: cycle " + cycle.getVertices().stream().map(Vertex::getData).toList());
		}
		// With fetch→build, build→test and fetch→test, the only order in which every edge points
		// forward is fetch, build, test.
		GraphAssist<String> tasks = new GraphAssist<>(List.of(new Pair<>("fetch", "build"), new Pair<>("build", "test"), new Pair<>("fetch", "test")));
		System.out.println("graph: order " + tasks.getTopologicalOrder());

		// Maps every name the writer or reader asks for to a file directly inside the work folder.
		// Because both share this object, the reader finds the chunks the writer made.
		StorageLocation folder = new StorageLocation()
		{
			public boolean doesFileExists(String name)
			{
				return Files.exists(work.resolve(name));
			}

			public InputStream getInputStream(String name) throws IOException
			{
				return Files.newInputStream(work.resolve(name));
			}

			public OutputStream getOutputStream(String name) throws IOException
			{
				return Files.newOutputStream(work.resolve(name));
			}
		};
		// The reader below passes the same name "rows", the same folder and the same 5, so both
		// sides refer to one set of chunks.
		try (MultiZipWriter writer = new MultiZipWriter("rows", folder, 5, 1L))
		{
			writer.putNextEntry(new ZipEntry("people.csv"));
			writer.writeHeaderRow(new String[] {"id", "name", "active"});
			// The types are set after the header and before any row, one per column: integer id,
			// character name, boolean active. The third row carries a null name.
			writer.setColumnDataTypes(new ColumnDataType[] {BasicDataType.INTEGER, BasicDataType.CHAR, BasicDataType.BOOLEAN});
			writer.writeDataRow(new Object[] {1, "Ada", true});
			writer.writeDataRow(new Object[] {2, "Linus", false});
			writer.writeDataRow(new Object[] {3, null, true});
		}
		// A one-byte chunk size closes a chunk after each row.
		try (var chunks = Files.list(work))
		{
			System.out.println("zip: chunks " + chunks.map(p -> p.getFileName().toString()).sorted().toList());
		}
		// Reads in the order the writer wrote: entry, then header, then types, then rows.
		// readDataRow returning null ends an entry, and getNextEntry returning null ends the whole
		// loop.
		try (MultiZipReader reader = new MultiZipReader("rows", folder, 5))
		{
			while (reader.getNextEntry() != null)
			{
				System.out.println("zip: header " + Arrays.toString(reader.readHeaderRow()));
				reader.setColumnDataTypes(new ColumnDataType[] {BasicDataType.INTEGER, BasicDataType.CHAR, BasicDataType.BOOLEAN});
				for (Object[] row = reader.readDataRow(); row != null; row = reader.readDataRow())
				{
					System.out.println("zip: row " + Arrays.toString(row));
				}
			}
		}

		// module.xml lists the module "mail", and its queue settings sit under conf/mail. Both
		// files must exist before initialize reads them.
		Files.createDirectories(work.resolve("conf/mail"));
		Files.writeString(work.resolve("conf/module.xml"), "<modules><Module MODULENAME=\"mail\"/></modules>");
		// Every key starts with the topic name "mails", which Producer.getInstance uses below: an
		// in-memory queue with one consumer thread, room for 10 messages, PrintingProcessor as
		// processor and a 30 transaction timeout.
		Files.writeString(work.resolve("conf/mail/zcl-queue.properties"), String.join("\n", "mails.queue.type=IN_MEMORY_QUEUE",
			"mails.consumer.start=true", "mails.consumer.thread.count=1", "mails.consumer.queue.size=10",
			"mails.consumer.processor.class=" + PrintingProcessor.class.getName(), "mails.consumer.processor.transaction.timeout=30"));
		// initialize reads the settings written above; startConsumers can only then set up the
		// consumers they describe.
		QueueInitializer.initialize();
		QueueInitializer.startConsumers();
		// The host program announces its start; the consumers begin then.
		Messenger.publish("startupNotification", null);
		// The consumers start on a thread of their own: the topic takes messages once its consumer runs.
		for (int attempt = 1; ; attempt++)
		{
			// Each attempt waits 500 ms first, so the sends span at most about 5 seconds. A
			// ZCLQueueException on attempts 1 to 9 is swallowed; on the 10th it is thrown out of
			// main.
			Thread.sleep(500);
			try
			{
				Producer.<String, String>getInstance("mails").send("welcome", "hello from the example");
				break;
			}
			catch (ZCLQueueException e)
			{
				if (attempt == 10)
				{
					throw e;
				}
			}
		}
		// await returns false on a timeout and that result is ignored, so shutdownConsumers runs
		// whether or not the message was processed.
		PROCESSED.await(10, TimeUnit.SECONDS);
		QueueInitializer.shutdownConsumers();
	}
}
