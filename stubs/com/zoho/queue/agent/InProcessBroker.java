/*
 * Stand-in for the queue service's brokers (outside code, not served by any registry): one topic held
 * in this JVM, its partitions ordered logs, with each consumer group's committed offset per partition.
 * A group reads a partition from its committed offset on, one listener at a time, so a record that is
 * not committed is given again.
 */
package com.zoho.queue.agent;

import com.zoho.queue.shaded.org.apache.kafka.clients.consumer.ConsumerRecord;
import com.zoho.queue.shaded.org.apache.kafka.clients.producer.RecordMetadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class InProcessBroker
{
	private static final Map<String, InProcessBroker> TOPICS = new ConcurrentHashMap<>();

	private final String topic;
	private final List<List<ConsumerRecord<byte[], byte[]>>> partitions = new ArrayList<>();
	private final Map<String, long[]> committedOffsets = new HashMap<>();
	private final Set<String> claimedPartitions = new HashSet<>();

	private InProcessBroker(String topic, int partitionCount)
	{
		this.topic = topic;
		for (int i = 0; i < partitionCount; i++)
		{
			partitions.add(new ArrayList<>());
		}
	}

	/** Made on first use with the partition count of the system property zq.topic.partitions (default 3). */
	public static InProcessBroker topic(String topic)
	{
		// An unset property gives 3 partitions here, while Kafka brokers give an auto-created
		// topic num.partitions partitions, 1 by default.
		return TOPICS.computeIfAbsent(topic, name -> new InProcessBroker(name, Integer.getInteger("zq.topic.partitions", 3)));
	}

	public int partitionCount()
	{
		return partitions.size();
	}

	public synchronized RecordMetadata append(int partition, byte[] key, byte[] value)
	{
		List<ConsumerRecord<byte[], byte[]>> log = partitions.get(partition);
		log.add(new ConsumerRecord<>(topic, partition, log.size(), key, value));
		notifyAll();
		return new RecordMetadata(topic, partition, log.size() - 1L, key == null ? -1 : key.length, value == null ? -1 : value.length);
	}

	/**
	 * Claims for the group a partition that holds records past its committed offset and gives up to
	 * max of them; with none, waits up to timeoutMillis for a record and gives an empty list.
	 */
	public synchronized List<ConsumerRecord<byte[], byte[]>> poll(String group, int max, long timeoutMillis) throws InterruptedException
	{
		// A group with no committed offset reads each partition from offset 0 here, while a Kafka
		// consumer group with no committed offset starts at auto.offset.reset, latest by default.
		long[] offsets = committedOffsets.computeIfAbsent(group, name -> new long[partitions.size()]);
		for (int partition = 0; partition < partitions.size(); partition++)
		{
			List<ConsumerRecord<byte[], byte[]>> log = partitions.get(partition);
			int from = (int) offsets[partition];
			if (from < log.size() && claimedPartitions.add(group + "/" + partition))
			{
				return new ArrayList<>(log.subList(from, Math.min(log.size(), from + max)));
			}
		}
		wait(timeoutMillis);
		return List.of();
	}

	public synchronized void release(String group, int partition)
	{
		claimedPartitions.remove(group + "/" + partition);
		notifyAll();
	}

	public synchronized void commit(String group, ConsumerRecord<byte[], byte[]> record)
	{
		committedOffsets.get(group)[record.partition()] = record.offset() + 1;
	}

	public synchronized void wakeUp()
	{
		notifyAll();
	}
}
