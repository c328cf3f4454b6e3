/* Stand-in for the queue client's sent-record metadata (outside code, not served by any registry). */
package com.zoho.queue.shaded.org.apache.kafka.clients.producer;

public class RecordMetadata
{
	private final String topic;
	private final int partition;
	private final long offset;
	private final int serializedKeySize;
	private final int serializedValueSize;

	/**
	 * Unlike Kafka, whose constructor takes a TopicPartition, a base offset, a batch index and a
	 * timestamp, this stub keeps no timestamp.
	 */
	public RecordMetadata(String topic, int partition, long offset, int serializedKeySize, int serializedValueSize)
	{
		this.topic = topic;
		this.partition = partition;
		this.offset = offset;
		this.serializedKeySize = serializedKeySize;
		this.serializedValueSize = serializedValueSize;
	}

	public String topic()
	{
		return topic;
	}

	public int partition()
	{
		return partition;
	}

	public long offset()
	{
		return offset;
	}

	/** -1 for a null key. */
	public int serializedKeySize()
	{
		return serializedKeySize;
	}

	public int serializedValueSize()
	{
		return serializedValueSize;
	}

	@Override
	public String toString()
	{
		return topic + "-" + partition + "@" + offset;
	}
}
