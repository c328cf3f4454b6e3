/*
 * Stand-in for the queue agent's producer (outside code, not served by any registry): it stores each
 * record in the in-process broker on the caller's thread and completes the callback before send
 * returns, so flush has nothing left to wait for. Of its settings only partitioner.class applies.
 */
package com.zoho.queue.agent.producer;

import com.zoho.queue.agent.InProcessBroker;
import com.zoho.queue.agent.error.ZQAgentException;
import com.zoho.queue.kafka.security.util.Error;
import com.zoho.queue.shaded.org.apache.kafka.clients.producer.Callback;
import com.zoho.queue.shaded.org.apache.kafka.clients.producer.Partitioner;
import com.zoho.queue.shaded.org.apache.kafka.clients.producer.ProducerRecord;

import java.util.Arrays;

public class ZQSimplifiedKafkaProducer<K, V>
{
	private final Partitioner partitioner;

	ZQSimplifiedKafkaProducer(Partitioner partitioner)
	{
		this.partitioner = partitioner;
	}

	/**
	 * A record without a partition goes where the partitioner says, else by the hash of its key. Sends to
	 * a topic listed in the system property zq.failing.topics (comma separated) fail with a retriable
	 * error.
	 */
	public void send(ProducerRecord<K, V> record, Callback callback)
	{
		if (Arrays.asList(System.getProperty("zq.failing.topics", "").split(",")).contains(record.topic()))
		{
			callback.onCompletion(null, new ZQAgentException(Error.PARTITION_NOT_WRITABLE, "Sends to topic " + record.topic() + " are set to fail", null));
			return;
		}
		InProcessBroker broker = InProcessBroker.topic(record.topic());
		byte[] key = (byte[]) record.key();
		byte[] value = (byte[]) record.value();
		int partition;
		if (record.partition() != null)
		{
			partition = record.partition();
		}
		else if (partitioner != null)
		{
			partition = partitioner.partition(record.topic(), key, value, broker.partitionCount());
		}
		else
		{
			// Kafka's default partitioner hashes the key bytes with murmur2 and spreads null keys
			// across partitions; here Arrays.hashCode picks, so a null key always lands on
			// partition 0.
			partition = Math.floorMod(Arrays.hashCode(key), broker.partitionCount());
		}
		callback.onCompletion(broker.append(partition, key, value), null);
	}

	public void flush()
	{
	}
}
