/*
 * Holds the loaded topics by name in a volatile static map that initialize sets. Producers look
 * topics up through getTopicInfo. ConsumerStartTask starts each topic's consumer on a daemon
 * thread, and shutdownConsumers stops them. Until initialize runs, lookups throw and
 * shutdownConsumers does nothing.
 */
package com.zoho.commons.queue;

import com.zoho.commons.queue.consumer.Consumer;
import com.zoho.commons.queue.exception.ZCLQueueRuntimeException;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The loaded topics by name. Their consumers start once the server has started (see
 * QueueInitializer.startConsumers).
 */
public class QueueConfig {

    private static final Logger LOGGER = Logger.getLogger(QueueConfig.class.getName());

    /**
     * Null until initialize runs; getTopicInfo reads it once into a local, so its null check and
     * its lookup see the same map.
     */
    private static volatile Map<String, TopicInfo<?, ?>> topicInfoMap;

    public enum QueueType {
        IN_MEMORY_QUEUE, ZQUEUE
    }

    static void initialize(Map<String, TopicInfo<?, ?>> topicInfos) {
        // The map is stored as given, so any later change the caller makes to it is seen by
        // lookups.
        topicInfoMap = topicInfos;
    }

    public static boolean isInitialized() {
        return topicInfoMap != null;
    }

    public static TopicInfo<?, ?> getTopicInfo(String topicName) {
        Map<String, TopicInfo<?, ?>> topicInfos = topicInfoMap;
        // A map that is not loaded yet and an unknown name both end in the same
        // INVALID_QUEUE_CONFIG_PROVIDED error.
        TopicInfo<?, ?> topicInfo = topicInfos != null ? topicInfos.get(topicName) : null;
        if (topicInfo == null) {
            throw new ZCLQueueRuntimeException(ZCLQueueRuntimeException.QueueErrorCode.INVALID_QUEUE_CONFIG_PROVIDED, "[ZCL-Queue] No topic " + topicName + " is configured in zcl-queue.properties");
        }
        return topicInfo;
    }

    /**
     * Stops the listeners and executors of the consumers that run; one not started stays so.
     */
    public static void shutdownConsumers() {
        if (topicInfoMap != null) {
            for (TopicInfo<?, ?> topicInfo : topicInfoMap.values()) {
                // Topics with no consumer set are skipped.
                if (topicInfo.consumer != null) {
                    topicInfo.consumer.shutdown();
                }
            }
        }
    }

    public static class ConsumerStartTask implements Runnable {

        /**
         * Starts each topic's consumer on a thread of its own, so the caller does not wait for it.
         */
        public static void scheduleConsumerStartTask() {
            Thread thread = new Thread(new ConsumerStartTask(), "ZCL-Queue-ConsumerStart");
            // As a daemon, the thread does not keep the JVM running if consumers are still
            // starting at exit.
            thread.setDaemon(true);
            thread.start();
        }

        /**
         * A topic whose consumer fails to start is logged, and the others still start.
         */
        @Override
        public void run() {
            // Reads topicInfoMap without a null check, so initialize must have run before this
            // task is scheduled.
            for (TopicInfo<?, ?> topicInfo : topicInfoMap.values()) {
                try {
                    Consumer<?, ?> consumer = topicInfo.getConsumer();
                    if (consumer != null) {
                        consumer.start();
                    }
                } catch (Exception e) {
                    // Catching Exception also logs unchecked failures, such as
                    // ZCLQueueRuntimeException from a consumer that cannot start, and the loop
                    // goes on with the next topic.
                    LOGGER.log(Level.SEVERE, "[ZCL-Queue] Exception while starting the consumer of topic " + topicInfo.getName(), e);
                }
            }
        }
    }
}
