/*
 * Consumes persistent-queue records from a Kafka-based client by extending
 * ZQSimplifiedMessageListener. For each record, processRecords deserializes key and value with the
 * topic's serializers, resolves the data-space name and runs ConsumerProcessorUtil.processMessage.
 * It then calls commitFn in a finally block whether processing succeeded or failed, and sends a
 * completion log through QLogsListener. A processing failure is logged and the record is still
 * reported as handled; only a commit failure escapes, as ZCLQueueRuntimeException.
 * handleOtherError keeps the listener open for two recoverable error kinds and closes it for any
 * other.
 */
package com.zoho.commons.queue.consumer;

import com.zoho.commons.queue.PQTopicInfo;
import com.zoho.commons.queue.QueueConfig;
import com.zoho.commons.queue.exception.ZCLQueueRuntimeException;
import com.zoho.commons.util.ServiceInfoHolder;
import com.zoho.logs.logclient.LogClientThreadLocal;
import com.zoho.logs.logclient.v2.json.ZLMap;
import com.zoho.queue.agent.consumer.ZQSimplifiedMessageListener;
import com.zoho.queue.shaded.org.apache.kafka.clients.consumer.ConsumerRecord;
import com.zoho.queue.shaded.org.apache.kafka.clients.consumer.OffsetAndMetadata;
import com.zoho.queue.shaded.org.apache.kafka.common.TopicPartition;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PQMessageListener<K, V> extends ZQSimplifiedMessageListener
{
	private static final Logger LOGGER = Logger.getLogger(PQMessageListener.class.getName());
	
	private final PQTopicInfo<K, V> pqTopicInfo;
    private final ProcessorInfo<K, V> processorInfo;
    
    public PQMessageListener(PQTopicInfo<K,V> pqTopicInfo) throws Exception
    {
    	// The poll timeout and consumer config are fixed here at construction, taken from the
    	// topic's PQConsumerInfo.
    	super(pqTopicInfo.getZQTopic(), ServiceInfoHolder.getZQProperties(), pqTopicInfo.getConsumerInfo().getZqConsumerConfig(), pqTopicInfo.getConsumerInfo().getPollTimeOut());
        this.pqTopicInfo = pqTopicInfo;
        // Cached so each record and each log entry use the same processor.
        processorInfo = pqTopicInfo.getConsumerInfo().getProcessorInfo();
    }
    
    @Override
    public boolean processRecords(ConsumerRecord<byte[], byte[]> consumerRecord)
    {

        QLogsListener.MessageStatus status = null;
        Long startTime = null;
        Long processingTime = null;
        K key = null;
        V value = null;
        String dataSpaceName = null;
    	
        try
        {
        	QLogsListener.start();
            startTime = System.currentTimeMillis();
            // A null key or value byte array gives a null object without calling the serializer.
            key = Objects.nonNull(consumerRecord.key()) ? this.pqTopicInfo.getKeySerializer().deserialize(consumerRecord.key()) : null;
            value = Objects.nonNull(consumerRecord.value()) ? this.pqTopicInfo.getValueSerializer().deserialize(consumerRecord.value()) : null;
            // Looked up here for logging and error messages; processMessage asks the processor
            // again, so getDataSpaceName runs twice per record.
            dataSpaceName = processorInfo.getConsumerProcessor().getDataSpaceName(key, value);
            ConsumerProcessorUtil.processMessage(processorInfo, key, value);
            status = QLogsListener.MessageStatus.SUCCESS;
            processingTime = System.currentTimeMillis() - startTime;
            // processingTime is set only on this success path; the finally block fills it in for
            // failures.
            LOGGER.log(Level.SEVERE, "[ZCL-Queue] Message processed successfully for scope {0} Topic {1} Processing Time {2}", new Object [] {dataSpaceName, consumerRecord.topic(), processingTime});
        }
        catch (Exception exception)
        {
        	status = QLogsListener.MessageStatus.FAILED;
        	
        	String messageFormat;
            Object[] args;
            
            // The first value still unset tells at which step the failure happened
            if(key == null) {
            	messageFormat = "[ZCL-Queue] Exception occurred while deserializing key for topic [%s]. \nConsumer record ::: [%s]. \nKey Array ::: [%s]. \nValue Array ::: [%s].";
        	    // Key and value byte arrays go through Arrays.toString, so the raw bytes appear in
        	    // the log.
        	    args = new Object [] {pqTopicInfo.getName(), consumerRecord, Arrays.toString(consumerRecord.key()), Arrays.toString(consumerRecord.value())};
            }
            else if(value == null) {
            	messageFormat = "[ZCL-Queue] Exception occurred while deserializing value for topic [%s]. \nKey ::: [%s]. \nConsumer record ::: [%s]. \nValue Array ::: [%s].";
            	args = new Object [] {pqTopicInfo.getName(), key, consumerRecord, Arrays.toString(consumerRecord.value())};
            }
            else if(dataSpaceName == null) {
            	messageFormat = "[ZCL-Queue] Exception occurred while decoding data-space name for topic [%s]. \nKey ::: [%s]. \nValue ::: [%s]. \nConsumer record ::: [%s].";
            	args = new Object [] {pqTopicInfo.getName(), key, value, consumerRecord};
            }
            else {
            	messageFormat = "[ZCL-Queue] Exception occurred while processing message for topic [%s]. \nKey ::: [%s]. \nValue ::: [%s]. \nData-space name ::: [%s]. \nConsumer record ::: [%s].";
            	args = new Object [] {pqTopicInfo.getName(), key, value, dataSpaceName, consumerRecord};
            }
        	
            LOGGER.log(Level.SEVERE, String.format(messageFormat, args), exception);
            // Returning true reports the record as handled even on failure; the finally block
            // below still runs commitFn before the method returns.
            return true;
        }
        finally
        {
        	try {
        		// Called after success and failure alike, so every processed record reaches a
        		// commit attempt.
        		commitFn();
        	}
        	catch (Exception exception) {
        		String messageFormat = "[ZCL-Queue] Exception while committing message for topic [%s]. \nKey ::: [%s]. \nValue ::: [%s]. \nData-space name ::: [%s]. \nConsumer record ::: [%s].";
        		Object [] args = {pqTopicInfo.getName(), key, value, dataSpaceName, consumerRecord};
        		// This runtime exception overrides the return value of either path, so a commit
        		// failure propagates to the superclass.
        		throw new ZCLQueueRuntimeException(ZCLQueueRuntimeException.QueueErrorCode.CANNOT_COMMIT_OFFSETS, String.format(messageFormat, args), exception);
        	}
        	
        	finally {
        		// Null here means processing failed before timing was taken, so elapsed time is
        		// measured now and includes the commit.
        		if(processingTime == null) {
            		processingTime = System.currentTimeMillis() - startTime;
            	}
        		// Runs in the inner finally, so completion is logged even when the commit throws.
        		QLogsListener.complete(getLogDetails(consumerRecord, dataSpaceName, startTime, processingTime, status.getValue()));
        	}
        }
        // Reached only when processing and commit both succeed.
        return true;
    }
    
    /**
     * Only logs the offsets left uncommitted after a rebalance; no retry or recommit is done here.
     */
    @Override
    protected void handleUncommittedOffsets(Map<TopicPartition, OffsetAndMetadata> unCommittedOffset, Map<TopicPartition, OffsetAndMetadata> lastCommittedOffset, Collection<TopicPartition> partition)
    {
    	LOGGER.log(Level.SEVERE, "Rebalance triggered assuming consumer dead and committing failed for a processed message :: Uncommitted offset {0}, Last committed offset {1} and Partition {2}", new Object []{unCommittedOffset,lastCommittedOffset,partition});
    }
    
    @Override
    protected boolean handleCommit()
    {
        // Answers true on every call; commits in this class are made through commitFn in
        // processRecords.
        return true;
    }
    
    @Override
    protected void handleOtherError(Exception exception, com.zoho.queue.kafka.security.util.Error error) {
    	
    	// A null error with a non-null exception is only logged; if both are null nothing happens.
    	if(error != null) {
    		String recoverableErrorMessage = "[ZCL-Queue] Recoverable Error occurred while consuming message for topic [%s]. This error will be resolved in next poll. \nErrorType ::: [%s] \nError ::: [%s] \nDescription ::: [%s]";
        	String irrecoverableErrorMessage = "[ZCL-Queue] Irrecoverable Error occurred while consuming message and hence closing the listener for topic [%s] . \nErrorType ::: [%s] \nError ::: [%s] \nDescription ::: [%s]";
        	Object [] args = {pqTopicInfo.getName(), error.type(), error, error.description()};
        	
    		// STALE_AUTH_META and SWITCH_ALREADY_TRIGGERED are logged as recoverable and the
    		// listener stays open; every other error constant closes the listener after logging.
    		switch(error) {
				
			case STALE_AUTH_META:
			case SWITCH_ALREADY_TRIGGERED:
				LOGGER.log(Level.SEVERE, String.format(recoverableErrorMessage, args), exception);
				break;
	
			default:
				LOGGER.log(Level.SEVERE, String.format(irrecoverableErrorMessage, args), exception);
				this.close();
				break;
			}
    	}
    	else if(exception != null){
    		LOGGER.log(Level.SEVERE, "[ZCL-Queue] Exception while consuming message --> ", exception);
    	}
    	
    }
    
    /**
     * Unlike the in-memory log, this adds the Kafka topic, partition and offset so a failed record
     * can be located.
     */
    private ZLMap getLogDetails(ConsumerRecord consumerRecord, String dataSpaceName, Long startTime, Long processingTime, String status)
    {
        ZLMap log = new ZLMap();
        log.put("zclq_req_id", LogClientThreadLocal.getRequestID());
        log.put("_c_zc_queuetype", QueueConfig.QueueType.ZQUEUE.name());
        log.put("_c_zc_classname", processorInfo.getConsumerProcessor().getClass().getName());
        log.put("_c_zc_starttime", startTime);
        log.put("_c_zc_timetaken", processingTime);
        if (dataSpaceName != null)
        {
            log.put("_c_zc_scope_id", dataSpaceName);
        }
        log.put("_c_zc_topic", pqTopicInfo.getName());
        log.put("_c_zc_kafkatopic", consumerRecord.topic());
        log.put("_c_zc_partition", consumerRecord.partition());
        log.put("_c_zc_offset", consumerRecord.offset());
        log.put("_c_zc_status", status);
        return log;
    }

}
