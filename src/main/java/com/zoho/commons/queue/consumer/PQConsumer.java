/*
 * Manages a partitioned-queue topic's listeners. initListeners makes one PQMessageListener per
 * configured consumer thread and starts each through ConsumerManager, and shutdown closes every
 * listener made. start does nothing, since the listeners already run once initListeners returns.
 */
package com.zoho.commons.queue.consumer;

import com.zoho.commons.queue.PQTopicInfo;
import com.zoho.commons.queue.exception.ZCLQueueRuntimeException;
import com.zoho.queue.agent.consumer.ConsumerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A partitioned-queue topic's listeners, one per consumer thread of this server.
 */
public class PQConsumer<K, V> implements Consumer<K, V>
{
    private final PQTopicInfo<K, V> pqTopicInfo;
    /**
     * Each listener is added as soon as it is made, before it starts, so shutdown can close every
     * listener made before a failure.
     */
    private final List<PQMessageListener<K, V>> listeners = new ArrayList<>();

    public PQConsumer(PQTopicInfo<K, V> pqTopicInfo)
    {
        this.pqTopicInfo = pqTopicInfo;
    }

    /**
     * Makes the listeners and starts them; PQTopicInfo.getConsumer calls it once.
     */
    public void initListeners()
    {
        try
        {
            // With a thread count of 3, three listeners are made and started one after another; a
            // count of 0 makes none.
            for (int i = 0; i < pqTopicInfo.getConsumerInfo().getThreadCount(); i++)
            {
                PQMessageListener<K, V> listener = new PQMessageListener<>(pqTopicInfo);
                listeners.add(listener);
                ConsumerManager.startSimplifiedConsumer(listener);
            }
        }
        catch (Exception exception)
        {
            // Closes the listeners already added, including the one whose start failed, before the
            // error is rethrown as CANNOT_INITIALIZE_CONSUMER.
            shutdown();
            throw new ZCLQueueRuntimeException(ZCLQueueRuntimeException.QueueErrorCode.CANNOT_INITIALIZE_CONSUMER, "[ZCL-Queue] Cannot start the listeners of topic " + pqTopicInfo.getName(), exception);
        }
    }

    /**
     * The listeners already run: PQTopicInfo.getConsumer started them through initListeners.
     */
    @Override
    public void start()
    {
    }

    @Override
    public void shutdown()
    {
        listeners.forEach(PQMessageListener::close);
    }
}
