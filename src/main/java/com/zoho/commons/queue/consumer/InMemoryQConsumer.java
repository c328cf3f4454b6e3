/*
 * Ties an in-memory topic to a TaskExecutor executor keyed by the topic name. start creates the
 * executor with the configured thread count, queue size and rejection handler, and shutdown
 * removes it by the same name. Messages reach it through submitMessage, which passes them to the
 * listener.
 */
package com.zoho.commons.queue.consumer;

import com.adventnet.taskengine.inmemory.TaskExecutor;
import com.zoho.commons.queue.exception.ZCLQueueException;

import java.util.concurrent.RejectedExecutionHandler;

/**
 * Runs an in-memory topic's messages on the executor named after the topic, which start makes.
 */
public class InMemoryQConsumer<K, V> implements Consumer<K, V>
{
    private final String topicName;
    private final int threadCount;
    private final int queueSize;
    private final InMemoryQMessageListener<K, V> messageListener;
    private final RejectedExecutionHandler rejectedExecutionHandler;

    public InMemoryQConsumer(String topicName, int threadCount, int queueSize, InMemoryQMessageListener<K, V> messageListener, RejectedExecutionHandler rejectedExecutionHandler)
    {
        this.topicName = topicName;
        this.threadCount = threadCount;
        this.queueSize = queueSize;
        this.messageListener = messageListener;
        this.rejectedExecutionHandler = rejectedExecutionHandler;
    }

    @Override
    public void start()
    {
        // Both start and shutdown find the executor by the topic name alone.
        TaskExecutor.createExecutor(topicName, threadCount, queueSize, rejectedExecutionHandler);
    }

    @Override
    public void shutdown()
    {
        TaskExecutor.shutdownExecutor(topicName);
    }

    /**
     * Fails with CANNOT_SUBMIT_TASK_IN_EXECUTOR before start, after shutdown, or when the queue is
     * full and the rejection handler throws.
     */
    public void submitMessage(K key, V value) throws ZCLQueueException
    {
        // The listener does the submitting; this class keeps no executor reference of its own.
        messageListener.submitMessage(key, value);
    }
}
