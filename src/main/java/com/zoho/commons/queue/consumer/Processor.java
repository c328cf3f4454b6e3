/*
 * Contract a consumer implements: process handles one message, and both optional hooks default to
 * null.
 */
package com.zoho.commons.queue.consumer;

public interface Processor<K, V>
{
    default String getDataSpaceName(K key, V message) throws Exception
    {
        return null;
    }
    
    void process(K key, V message) throws Exception;
    
    default Integer getTransactionTimeout(K key, V message)
    {
        return null;
    }
}
