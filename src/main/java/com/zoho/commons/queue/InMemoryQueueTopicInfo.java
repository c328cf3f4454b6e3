package com.zoho.commons.queue;

import com.zoho.commons.queue.consumer.InMemoryQConsumer;
import com.zoho.commons.queue.consumer.InMemoryQMessageListener;
import com.zoho.commons.queue.consumer.ProcessorInfo;
import com.zoho.commons.queue.producer.InMemoryQProducer;

import java.util.concurrent.RejectedExecutionHandler;

public class InMemoryQueueTopicInfo<K, V> extends TopicInfo<K, V> {

    /**
     * Initializes an instance of {@link InMemoryQueueTopicInfo}
     *
     * @param topicName The topic Name
     * @param threadCount The number of threads for the thread pool
     * @param queueSize The size of the task queue
     * @param processorInfo The info of the message processor to be used
     * @param rejectedExecutionHandler The rejected execution handler to be applied when the task queue is full
     */
    InMemoryQueueTopicInfo(String topicName, int threadCount, int queueSize, ProcessorInfo<K, V> processorInfo, RejectedExecutionHandler rejectedExecutionHandler) {
        super(topicName);
        // The producer is given this topic info. Both producer and consumer are built here at
        // construction, with no later init step as in the ZQueue variant.
        this.producer = new InMemoryQProducer<>(this);
        // Messages run on a pool of threadCount threads with a task queue of queueSize. When that
        // queue is full, the given handler decides what happens.
        this.consumer = new InMemoryQConsumer<>(topicName, threadCount, queueSize, new InMemoryQMessageListener<>(processorInfo, topicName), rejectedExecutionHandler);
    }

    @Override
    public QueueConfig.QueueType getQueueType() {
        return QueueConfig.QueueType.IN_MEMORY_QUEUE;
    }
}
