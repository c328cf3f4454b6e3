/*
 * Processes in-memory queue messages asynchronously: submitMessage wraps a key and value in a
 * MessageProcessor and hands it to the TaskExecutor registered under the topic name. On a worker
 * thread, run brackets ConsumerProcessorUtil.processMessage with QLogsListener.start and complete,
 * recording status and elapsed time. A failed submission is logged and thrown as
 * ZCLQueueException. A failed processing is only logged, so the caller of submitMessage never sees
 * processing errors.
 */
package com.zoho.commons.queue.consumer;

import com.adventnet.taskengine.inmemory.TaskExecutor;
import com.zoho.commons.queue.QueueConfig;
import com.zoho.commons.queue.exception.ZCLQueueException;
import com.zoho.logs.logclient.LogClientThreadLocal;
import com.zoho.logs.logclient.v2.json.ZLMap;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InMemoryQMessageListener<K, V>
{
    private static final Logger LOGGER = Logger.getLogger(InMemoryQMessageListener.class.getName());
    
    private final ProcessorInfo<K, V> processorInfo;

    /**
     * Selects the executor on every submit and is written into each completion log.
     */
    private final String topicName;

    public InMemoryQMessageListener(ProcessorInfo<K, V> processorInfo, String topicName)
    {
        this.topicName = topicName;
        this.processorInfo = processorInfo;
    }
    
    void submitMessage(K key, V value) throws ZCLQueueException
    {
        try
        {
            // The executor is looked up by topic name on each call, not cached.
            TaskExecutor.getExecutor(topicName).submit(new MessageProcessor(key, value));
        }
        catch (Exception exception)
        {
            LOGGER.log(Level.SEVERE, "[ZCL-Queue] Exception in submitting job : "+processorInfo.getConsumerProcessor().getClass().getName() + ", Topic : " + topicName, exception);
            Map<String, Object> errorInfo = new HashMap<>();
            errorInfo.put("TOPIC", topicName);
            errorInfo.put("CONSUMER_PROCESSOR", processorInfo.getConsumerProcessor().getClass().getName());
            throw new ZCLQueueException(ZCLQueueException.QueueErrorCode.CANNOT_SUBMIT_TASK_IN_EXECUTOR, "[ZCL-Queue] Exception in submitting job ", errorInfo, exception);
        }
    }
    
    /**
     * Inner, not static, so each task reads the outer listener's processorInfo and topicName.
     */
    class MessageProcessor implements Runnable
    {
        private final K key;

        private final V value;

        MessageProcessor(K key, V value)
        {
            this.key = key;
            this.value = value;
        }

        public K getKey()
        {
            return key;
        }

        public V getValue()
        {
            return value;
        }

        @Override
        public void run()
        {
        	Long startTime = null;
        	Long processingTime = null;
            QLogsListener.MessageStatus status = null;
            
            try
            {
            	QLogsListener.start();
            	startTime = System.currentTimeMillis();
            	// Any ZCLQueueException from processing lands in the catch below; nothing is
            	// rethrown to the executor.
            	ConsumerProcessorUtil.processMessage(processorInfo, key, value);
            	status = QLogsListener.MessageStatus.SUCCESS;
            }
            catch (Exception e)
            {
                status = QLogsListener.MessageStatus.FAILED;
                LOGGER.log(Level.SEVERE, "[ZCL-Queue] Exception in Processor execution :: Processor class : "+processorInfo.getConsumerProcessor().getClass().getName() + ", Topic : " + topicName, e);
                // The return still runs the finally block, so failed messages are also logged to
                // QLogsListener, with status FAILED.
                return;
            }
            finally
            {
            	processingTime = System.currentTimeMillis() - startTime;
            	// Passes null as the data-space name, so the scope id field is never written for
            	// this queue type.
            	QLogsListener.complete(getLogDetails(null, startTime, processingTime, status.getValue()));
            }
        }
        
        /**
         * Builds the completion record; its fields mirror the persistent listener's log except for
         * the Kafka topic, partition and offset.
         */
        private ZLMap getLogDetails(String dataSpaceName, Long startTime, Long processingTime, String status)
        {
            ZLMap log = new ZLMap();
            log.put("zclq_req_id", LogClientThreadLocal.getRequestID());
            log.put("_c_zc_queuetype", QueueConfig.QueueType.IN_MEMORY_QUEUE.name());
            log.put("_c_zc_classname", processorInfo.getConsumerProcessor().getClass().getName());
            log.put("_c_zc_starttime", startTime);
            log.put("_c_zc_timetaken", processingTime);
            if (dataSpaceName != null)
            {
                log.put("_c_zc_scope_id", dataSpaceName);
            }
            log.put("_c_zc_topic", topicName);
            log.put("_c_zc_status", status);
            return log;
        }
    }
}
