/*
 * Immutable pair: both the processor and the timeout are fixed at construction and are only read
 * back through the getters.
 */
package com.zoho.commons.queue.consumer;

/**
 * A topic's processor and the timeout, in seconds, of the transaction each message is processed in.
 */
public class ProcessorInfo<K, V>
{
    private final Processor<K, V> consumerProcessor;
    private final int transactionTimeout;

    public ProcessorInfo(Processor<K, V> consumerProcessor, int transactionTimeout)
    {
        this.consumerProcessor = consumerProcessor;
        this.transactionTimeout = transactionTimeout;
    }

    public Processor<K, V> getConsumerProcessor()
    {
        return consumerProcessor;
    }

    public int getTransactionTimeout()
    {
        return transactionTimeout;
    }
}
