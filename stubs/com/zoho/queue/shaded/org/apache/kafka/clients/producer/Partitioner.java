/* Stand-in for the queue client's partition chooser (outside code, not served by any registry). */
package com.zoho.queue.shaded.org.apache.kafka.clients.producer;

/**
 * Kafka's Partitioner also gets the key and value objects and a Cluster rather than a count, and
 * has configure and close.
 */
public interface Partitioner
{
	/** The partition, from 0 to numPartitions - 1, that a record without one goes to. */
	int partition(String topic, byte[] keyBytes, byte[] valueBytes, int numPartitions);
}
