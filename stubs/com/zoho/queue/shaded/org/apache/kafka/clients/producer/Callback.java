/* Stand-in for the queue client's send callback (outside code, not served by any registry). */
package com.zoho.queue.shaded.org.apache.kafka.clients.producer;

public interface Callback
{
	/** Exactly one of the two is null: the metadata of the stored record, or the failure. */
	void onCompletion(RecordMetadata metadata, Exception exception);
}
