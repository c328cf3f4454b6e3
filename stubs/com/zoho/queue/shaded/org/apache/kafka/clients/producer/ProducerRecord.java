/* Stand-in for the queue client's record to send (outside code, not served by any registry). */
package com.zoho.queue.shaded.org.apache.kafka.clients.producer;

public class ProducerRecord<K, V>
{
	private final String topic;
	private final Integer partition;
	private final K key;
	private final V value;

	/** A null partition lets the producer choose one; the in-process broker keeps no timestamps. */
	public ProducerRecord(String topic, Integer partition, Long timestamp, K key, V value)
	{
		// Kafka rejects a null topic or a negative partition; this stub checks nothing.
		this.topic = topic;
		this.partition = partition;
		this.key = key;
		this.value = value;
	}

	public String topic()
	{
		return topic;
	}

	public Integer partition()
	{
		return partition;
	}

	public K key()
	{
		return key;
	}

	public V value()
	{
		return value;
	}
}
