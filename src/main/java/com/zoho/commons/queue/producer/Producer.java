/*
 * Base of the producers for each queue type, each bound to its TopicInfo. Callers get a producer
 * by topic name through getInstance instead of constructing one.
 */
package com.zoho.commons.queue.producer;

import com.zoho.commons.queue.QueueConfig;
import com.zoho.commons.queue.TopicInfo;
import com.zoho.commons.queue.exception.ZCLQueueException;

/**
 * Sends messages to a topic configured in zcl-queue.properties.
 */
public abstract class Producer<K, V> {

    protected final TopicInfo<K, V> topicInfo;

    protected Producer(TopicInfo<K, V> topicInfo) {
        this.topicInfo = topicInfo;
    }

    /**
     * The producer of a loaded topic; an unknown topic gives ZCLQueueRuntimeException
     * INVALID_QUEUE_CONFIG_PROVIDED.
     */
    @SuppressWarnings("unchecked")
    public static <K, V> Producer<K, V> getInstance(String topicName) {
        // The unchecked cast takes K and V from the caller; if they do not match the topic, the
        // mismatch surfaces later as a ClassCastException where a value is used.
        return (Producer<K, V>) QueueConfig.getTopicInfo(topicName).getProducer();
    }

    /**
     * Sends the value without a key.
     */
    public abstract void send(V value) throws ZCLQueueException;

    public abstract void send(K key, V value) throws ZCLQueueException;
}
