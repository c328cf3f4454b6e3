/*
 * Base of each queue type's topic entry, named at construction. Subclasses fill the producer and
 * consumer fields and report their QueueType.
 */
package com.zoho.commons.queue;

import com.zoho.commons.queue.consumer.Consumer;
import com.zoho.commons.queue.producer.Producer;

/**
 * One configured topic: its producer and, when this server consumes it, its consumer.
 */
public abstract class TopicInfo<K, V> {

    private final String name;
    /**
     * Volatile, so a producer or consumer set after construction is seen by other threads, such as
     * the consumer start thread.
     */
    protected volatile Producer<K, V> producer;
    protected volatile Consumer<K, V> consumer;

    TopicInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Producer<K, V> getProducer() {
        return producer;
    }

    /**
     * Null when this server does not consume the topic.
     */
    public Consumer<K, V> getConsumer() {
        return consumer;
    }

    public abstract QueueConfig.QueueType getQueueType();
}
