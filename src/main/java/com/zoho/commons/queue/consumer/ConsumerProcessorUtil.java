/*
 * Runs one queue message through its Processor, and is shared by the in-memory and persistent
 * listeners. When the processor names a data space, processing runs inside MangoBean.newBiter for
 * that name, and a transaction timeout is resolved that prefers the per-message value over the
 * topic's. Otherwise process is called directly. Every Exception leaves as a ZCLQueueException.
 */
package com.zoho.commons.queue.consumer;

import com.adventnet.persistence.DataAccess;
import com.zoho.commons.bean.MangoBean;
import com.zoho.commons.db.rdbms.enums.TransactionType;
import com.zoho.commons.function.LuckyLambdas;
import com.zoho.commons.queue.exception.ZCLQueueException;

import java.util.HashMap;
import java.util.Map;

public class ConsumerProcessorUtil
{
	/**
	 * Only static helpers, so no instances are made.
	 */
	private ConsumerProcessorUtil()
	{

	}
	
	static <K,V> void processMessage(ProcessorInfo<K, V> processorInfo, K key, V message) throws Exception {
		try{
			Processor<K,V> processor = processorInfo.getConsumerProcessor();
            int topicTransactionTimeout = processorInfo.getTransactionTimeout();
            String dataSpaceName = processor.getDataSpaceName(key, message);
            if(dataSpaceName != null && !dataSpaceName.isEmpty())
            {
            	MangoBean.newBiter(dataSpaceName).bite(LuckyLambdas.rethrow(() -> {
	                	Integer transactionTimeout = processor.getTransactionTimeout(key, message);
	                    // A null per-message timeout falls back to the topic value; for example, a
	                    // processor returning null with a topic timeout of 60 leads to
	                    // processWithTxn with 60.
	                    if (transactionTimeout == null)
	                    {
	                    	transactionTimeout = topicTransactionTimeout;
	                    }
	                    // -1 means the message is processed without a separate transaction
	                    if (transactionTimeout != -1)
	                    {
	                        // Any non-positive value other than -1, such as 0 or -5, is rejected
	                        // before process runs.
	                        if (transactionTimeout <= 0)
	                        {
	                            Map<String, Object> errorInfo = new HashMap<>();
	                            errorInfo.put("Processor", processorInfo.getConsumerProcessor().getClass().getName());
	                            errorInfo.put("Key", key);
	                            errorInfo.put("Value", message);
	                            throw new ZCLQueueException(ZCLQueueException.QueueErrorCode.INVALID_TXN_TIMEOUT_VALUE, "[ZCL-Queue] Transaction timeout should be -1 or in range (1 to 300) ", errorInfo);
	                        }
	                        processWithTxn(processor, key, message, transactionTimeout);
	                    }
	                    else
	                    {
	                    	processor.process(key, message);
	                    }
                	}));
            }
            else
            {
            	// With no data-space name, null or empty, no timeout is consulted and no
            	// transaction step is added.
            	processor.process(key, message);
            }
            
        }
        catch (Exception exception)
        {
            // Already-typed errors pass through unchanged; any other exception is wrapped as
            // APPLICATION_SPECIFIC_ERROR with the processor class, key and value attached.
            if(exception instanceof ZCLQueueException){
            	throw exception;
            }
            Map<String, Object> errorInfo = new HashMap<>();
            errorInfo.put("Processor", processorInfo.getConsumerProcessor().getClass().getName());
            errorInfo.put("Key", key);
            errorInfo.put("Value", message);
            throw new ZCLQueueException(ZCLQueueException.QueueErrorCode.APPLICATION_SPECIFIC_ERROR, "[ZCL-Queue] Exception occurred while processing application logic of message ", errorInfo, exception);
        }
	}
	
	/**
	 * The timeout is set on the transaction manager before the call that runs process with
	 * TransactionType._REQUIRES_NEW, so this order must be kept.
	 */
	private static <K, V> void processWithTxn(Processor<K, V> processor, K key, V message, int txTimeout) throws Exception
    {
        DataAccess.getTransactionManager().setTransactionTimeout(txTimeout);
        MangoBean.newBiter(null, TransactionType._REQUIRES_NEW).bite(LuckyLambdas.rethrow(() -> processor.process(key, message)));
    }
	
}
