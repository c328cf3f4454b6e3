/*
 * Holds the settings a persistent-queue consumer is built from: the ZQConsumerConfig, the
 * ProcessorInfo, a thread count and a poll timeout. PQMessageListener's constructor reads the
 * config, poll timeout and processor info.
 */
package com.zoho.commons.queue.consumer;

import com.zoho.queue.agent.consumer.ZQConsumerConfig;

public class PQConsumerInfo<K, V>
{
	private final ZQConsumerConfig zqConsumerConfig;
    /**
     * Defaults to 1000; a setPollTimeOut call only takes effect if made before the listener is
     * constructed.
     */
    private long pollTimeOut = 1000L;
    private final ProcessorInfo<K, V> processorInfo;
    private final Integer threadCount;
    
    public PQConsumerInfo(ZQConsumerConfig zqConsumerConfig, ProcessorInfo<K,V> processorInfo, Integer threadCount)
    {
    	this.zqConsumerConfig = zqConsumerConfig;
        this.processorInfo = processorInfo;
        this.threadCount = threadCount;
    }
    
    public ZQConsumerConfig getZqConsumerConfig()
    {
        return zqConsumerConfig;
    }

    public long getPollTimeOut()
    {
        return pollTimeOut;
    }

    public void setPollTimeOut(long pollTimeOut)
    {
        this.pollTimeOut = pollTimeOut;
    }
    
    public ProcessorInfo<K,V> getProcessorInfo()
    {
        return processorInfo;
    }
    
    /**
     * Unboxes threadCount, so a null passed to the constructor throws NullPointerException here.
     */
    public int getThreadCount() {        
        return threadCount;
    }
}
