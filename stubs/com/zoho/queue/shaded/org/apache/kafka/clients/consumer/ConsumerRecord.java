/* Stand-in for the queue client's received record (outside code, not served by any registry). */
package com.zoho.queue.shaded.org.apache.kafka.clients.consumer;

public class ConsumerRecord<K, V>
{
	private final String topic;
	private final int partition;
	private final long offset;
	private final K key;
	private final V value;

	public ConsumerRecord(String topic, int partition, long offset, K key, V value)
	{
		this.topic = topic;
		this.partition = partition;
		this.offset = offset;
		this.key = key;
		this.value = value;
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

	public K key()
	{
		return key;
	}

	public V value()
	{
		return value;
	}

	@Override
	public String toString()
	{
		// Prints topic-partition@offset, while Kafka's ConsumerRecord prints ConsumerRecord(topic
		// = ..., partition = ..., ...) with every field.
		return topic + "-" + partition + "@" + offset;
	}
}
