/*
 * Implemented per queue type: InMemoryQConsumer creates an executor, and PQConsumer manages
 * listeners.
 */
package com.zoho.commons.queue.consumer;

/**
 * The consuming side of a topic, which QueueConfig starts once the server has started and shuts down.
 */
public interface Consumer<K, V>
{
    void start();

    void shutdown();
}
