/*
 * Implemented by a topic's fallback class, which PQProducerInfo instantiates by reflection. Any
 * exception it throws goes to the caller of handleFallback.
 */
package com.zoho.commons.queue.producer;

/**
 * Takes a message that could not be sent to its partitioned-queue topic, or one of a topic in
 * DIRECT_FALLBACK_TOPICS. The class named by the topic's producer.fallback.class needs a no-argument
 * constructor.
 */
public interface PQFallback<K, V> {

    void handleFallback(String topicName, K key, V value) throws Exception;
}
