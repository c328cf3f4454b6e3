/* Stand-in for the queue client's partition of a topic (outside code, not served by any registry). */
package com.zoho.queue.shaded.org.apache.kafka.common;

/**
 * Empty here; Kafka's holds a topic and a partition number, compares by both and prints
 * topic-partition.
 */
public class TopicPartition
{
}
