/*
 * Rejection handler for the in-memory executor that throws instead of dropping or running the
 * task.
 */
package com.zoho.commons.queue.consumer.rejectedexecutionhandler;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Refuses a message that finds the topic's task queue full, so the sender gets
 * CANNOT_SUBMIT_TASK_IN_EXECUTOR.
 */
public class DefaultInMemoryQRejectionHandler implements RejectedExecutionHandler
{
    private final String topicName;

    public DefaultInMemoryQRejectionHandler(String topicName)
    {
        this.topicName = topicName;
    }

    @Override
    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor)
    {
        // Throwing here makes ThreadPoolExecutor.execute throw to the submitter, so a refused
        // message is not dropped silently; the topic name in the text tells which queue refused
        // it.
        throw new RejectedExecutionException("[ZCL-Queue] The task queue of topic " + topicName + " is full or shut down");
    }
}
