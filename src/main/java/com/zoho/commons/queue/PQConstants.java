/*
 * Reads the partitioned queue's settings from ZCLProperties once, when the class first loads. The
 * values go into static fields that producers and consumers read. The name-list settings go
 * through names, and the retry delays are parsed as trimmed longs.
 */
package com.zoho.commons.queue;

import com.zoho.commons.util.ZCLProperties;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The partitioned queue's settings, read once from the library's properties (zcl.properties).
 */
public final class PQConstants {

    public enum State {
        NEW, INITIALIZED, FAILURE
    }

    /** Topics this server consumes: queue.consumer.enabled.topics, comma separated. */
    public static final Set<String> CONSUMER_ENABLED_TOPICS = names("queue.consumer.enabled.topics");

    /** Servers that share a topic's partitions: queue.consumer.server.count. */
    public static final int QUEUE_CONSUMER_SERVER_COUNT = (int) ZCLProperties.getLong("queue.consumer.server.count");

    /** Topics whose sends go straight to their fallback: queue.producer.direct.fallback.topics. */
    public static final Set<String> DIRECT_FALLBACK_TOPICS = names("queue.producer.direct.fallback.topics");

    /** Retries of a failed synchronous send: queue.producer.max.retries.count. */
    public static final int MAX_PRODUCER_RETRIES_COUNT = (int) ZCLProperties.getLong("queue.producer.max.retries.count");

    /** The delay before each retry: queue.producer.retry.delay.millis, comma separated. */
    public static final long[] PRODUCER_RETRY_DELAY_IN_MILLIS = Arrays.stream(ZCLProperties.getString("queue.producer.retry.delay.millis").split(","))
            .mapToLong(delay -> Long.parseLong(delay.trim())).toArray();

    private PQConstants() {
    }

    /**
     * Splits a comma-separated setting into a set of trimmed names and drops blank entries. For
     * example, " a, ,b,a" gives {a, b}, and an empty setting gives an empty set.
     */
    private static Set<String> names(String key) {
        Set<String> names = new HashSet<>();
        for (String name : ZCLProperties.getString(key).split(",")) {
            // Testing isBlank before trimming drops entries made only of spaces instead of adding
            // them as empty names.
            if (!name.isBlank()) {
                names.add(name.trim());
            }
        }
        return names;
    }
}
