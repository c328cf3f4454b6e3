/* Stand-in for the queue client's committed offset of a partition (outside code, not served by any registry). */
package com.zoho.queue.shaded.org.apache.kafka.clients.consumer;

/**
 * Empty here; Kafka's holds the committed offset and a metadata string.
 */
public class OffsetAndMetadata
{
}
