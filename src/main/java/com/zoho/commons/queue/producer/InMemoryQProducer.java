/*
 * Producer for in-memory topics that uses no broker and submits each message to the topic's
 * consumer in this JVM.
 */
package com.zoho.commons.queue.producer;

import com.zoho.commons.queue.TopicInfo;
import com.zoho.commons.queue.consumer.InMemoryQConsumer;
import com.zoho.commons.queue.exception.ZCLQueueException;

/**
 * Hands each message to the topic's consumer in this JVM.
 */
public class InMemoryQProducer<K, V> extends Producer<K, V> {

    public InMemoryQProducer(TopicInfo<K, V> topicInfo) {
        super(topicInfo);
    }

    @Override
    public void send(V value) throws ZCLQueueException {
        // A send without a key passes a null key to the consumer.
        send(null, value);
    }

    /**
     * The topic's consumer must be a set InMemoryQConsumer; if none is set, the call fails with
     * NullPointerException.
     */
    @Override
    public void send(K key, V value) throws ZCLQueueException {
        ((InMemoryQConsumer<K, V>) topicInfo.getConsumer()).submitMessage(key, value);
    }
}
