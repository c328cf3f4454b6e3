/*
 * Serializes keys and values for one topic and sends them to Kafka through producers borrowed from
 * and returned to ProducerManager's pool. Topics listed in DIRECT_FALLBACK_TOPICS skip Kafka and
 * go straight to the configured PQFallback. For synchronous producers the send is flushed, and
 * handleCallback then reads the delivery outcome. On transient failures it sleeps and resends
 * through the topic's registered Producer instance, and once retries run out it hands the record
 * to the fallback. Asynchronous producers return as soon as the record is handed to Kafka.
 */
package com.zoho.commons.queue.producer;

import com.zoho.commons.queue.PQConstants;
import com.zoho.commons.queue.PQTopicInfo;
import com.zoho.commons.queue.Serializer;
import com.zoho.commons.queue.exception.ZCLQueueException;
import com.zoho.commons.queue.exception.ZCLQueueRuntimeException;
import com.zoho.commons.util.ServiceInfoHolder;
import com.zoho.queue.agent.ZQTopic;
import com.zoho.queue.agent.error.ZQAgentException;
import com.zoho.queue.agent.producer.ProducerManager;
import com.zoho.queue.agent.producer.ZQProducerConfig;
import com.zoho.queue.agent.producer.ZQSimplifiedKafkaProducer;
import com.zoho.queue.shaded.org.apache.kafka.clients.producer.ProducerRecord;
import com.zoho.queue.shaded.org.apache.kafka.clients.producer.RecordMetadata;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PQProducer<K, V> extends Producer<K, V> {

	private static final Logger LOGGER = Logger.getLogger(PQProducer.class.getName());
	private final ZQTopic zqTopic;
	/**
	 * Decides whether send blocks on flush and handles the delivery outcome in the calling thread.
	 */
	private final boolean isSynchronousProducer;
	private final PQFallback<K, V> fallback;
	/**
	 * Fixed at construction; when true, constructRecordAndSend never contacts Kafka.
	 */
	private final boolean isDirectFallback;

    public PQProducer(PQTopicInfo<K, V> topicInfo)
    {
        super(topicInfo);
        this.zqTopic = topicInfo.getZQTopic();
        this.isSynchronousProducer = topicInfo.getProducerInfo().isSynchronousProducer();
        this.fallback = topicInfo.getProducerInfo().getFallback();
        this.isDirectFallback = PQConstants.DIRECT_FALLBACK_TOPICS.contains(topicInfo.getName());
    }

    /**
     * Registers this topic's simplified producer with ProducerManager using the service-wide ZQ
     * properties; later sends borrow and return producers keyed by the same zqTopic.
     */
    public void initSimplifiedProducers(ZQProducerConfig simplifiedProducerConfig) throws ZQAgentException, IOException {
		ProducerManager.initSimplifiedProducer( zqTopic, ServiceInfoHolder.getZQProperties(), simplifiedProducerConfig);
		LOGGER.log(Level.SEVERE, "[ZCL-Queue] Producer has been initialized for topic {0}", topicInfo.getName());
	}

	@Override
	public void send(V value) throws ZCLQueueException {
		// With a null key no key serializer is used and the record carries null key bytes.
		constructRecordAndSend(null, value);
	}

	@Override
	public void send(K key, V value) throws ZCLQueueException
	{
		constructRecordAndSend(key, value);
	}

	/**
	 * Serializes the key only when it is non-null and always serializes the value. It builds a
	 * record with a null partition, so the producer's partitioner picks one, and the current time
	 * as the timestamp.
	 */
	private void constructRecordAndSend(K key, V value) throws ZCLQueueException {
		byte[] keyInBytes = null;
		if (key != null) {
			Serializer<K> keySerializer = ((PQTopicInfo<K, V>)topicInfo).getKeySerializer();
			keyInBytes = keySerializer.serialize(key);
		}
		byte[] valueInBytes = ((PQTopicInfo<K, V>)topicInfo).getValueSerializer().serialize(value);
		ProducerRecord<byte[], byte[]> producerRecord = new ProducerRecord<>(zqTopic.getKafkaTopicWithoutIndex(), null, System.currentTimeMillis(), keyInBytes, valueInBytes);
		if(!isDirectFallback){
			send(producerRecord);
		}else{
			LOGGER.log(Level.SEVERE, "[ZCL-Queue] Producer is delegating to fallback directly for topic {0}", topicInfo.getName());
			handleFallback(producerRecord);
		}
	}

    private void send(ProducerRecord<byte[], byte[]> producerRecord) throws ZCLQueueException {
        send(producerRecord, 0);
    }

    /**
     * Retry count 0 marks the first attempt; handleCallback passes higher counts when it resends.
     */
    private void send(ProducerRecord<byte[], byte[]> producerRecord, Integer currentRetryCount) throws ZCLQueueException {
        ZQSimplifiedKafkaProducer<byte[], byte[]> kafkaProducer = null;
		try {
            kafkaProducer = (ZQSimplifiedKafkaProducer<byte[], byte[]>) ProducerManager.borrowProducer(zqTopic);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, String.format("[ZCL-Queue] Exception occurred while borrowing producer for topic [%s]. Producer State - [%s].", topicInfo.getName(), ((PQTopicInfo<K, V>)topicInfo).getProducerState()), e);
            // A borrow failure is not retried and does not reach the fallback; the caller gets
            // CANNOT_BORROW_PRODUCER.
            throw new ZCLQueueException(ZCLQueueException.QueueErrorCode.CANNOT_BORROW_PRODUCER, "[ZCL-Queue] Exception occurred while borrowing producer", e);
        }
		PQCallBack pqCallBack = new PQCallBack(topicInfo.getName(), kafkaProducer, producerRecord);
        pqCallBack.setSynchronousProducer(isSynchronousProducer);
        pqCallBack.setRetryCount(currentRetryCount);
		try {
			kafkaProducer.send(producerRecord, pqCallBack);
			if(isSynchronousProducer){
			    // Flush blocks until buffered sends complete, so the callback has recorded its
			    // outcome before handleCallback reads it.
			    kafkaProducer.flush();
            }
		} finally {
			// The producer goes back to the pool even if send or flush throws. A failure to return
			// it is only logged, so it does not replace the send result.
			try {
				ProducerManager.returnProducer(zqTopic, kafkaProducer);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "[ZCL-Queue] Exception occurred while returning producer", e);
			}
		}
		// Runs after the producer is returned, so no pooled producer is held during retry sleeps.
		if(isSynchronousProducer){
		    handleCallback(pqCallBack);
        }
	}

    /**
     * Turns the record's bytes back into typed key and value for the fallback. Any failure,
     * including one during deserialization, is logged and rethrown as FALLBACK_ERROR with the
     * topic name under TOPIC.
     */
    private void handleFallback(ProducerRecord<byte[], byte[]> producerRecord) throws ZCLQueueException{
        try
        {
            fallback.handleFallback(topicInfo.getName(),
                ((PQTopicInfo<K, V>)topicInfo).getKeySerializer().deserialize(producerRecord.key()),
                ((PQTopicInfo<K, V>)topicInfo).getValueSerializer().deserialize(producerRecord.value())
            );
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "[ZCL-Queue] Exception occurred while handling fallback for topic " + topicInfo.getName(), e);
            Map<String, Object> errorInfo = new HashMap<>();
            errorInfo.put("TOPIC", topicInfo.getName());
            throw new ZCLQueueException(ZCLQueueException.QueueErrorCode.FALLBACK_ERROR, "[ZCL-Queue] Exception occurred while handling fallback. ", errorInfo, e);
        }
    }

    /**
     * Static so it can resend through the PQProducer registered for the callback's topic name.
     * Success only logs metadata, the three transient outcomes are retried or sent to the
     * fallback, and permission or config errors throw unchecked with neither.
     */
    static void handleCallback(PQCallBack pqCallBack) throws ZCLQueueException {
        PQCallBack.MessageDeliveryOutcome messageDeliveryOutcome = pqCallBack.getMessageDeliveryOutcome();
        switch (messageDeliveryOutcome)
        {
            case SUCCESS:
                RecordMetadata recordMetadata = pqCallBack.getRecordMetadata();
                LOGGER.log(Level.SEVERE, "[ZCL-Queue] Record is sent to kafka successfully in attempt {0}:::: Topic - {1}, Partition - {2}, Offset - {3}, Serialized Key Size - {4}, Serialized Value Size - {5}",
                    new Object[]{pqCallBack.getRetryCount(), recordMetadata.topic(), recordMetadata.partition(), recordMetadata.offset(),
                        recordMetadata.serializedKeySize(), recordMetadata.serializedValueSize()});
                break;
            // These outcomes are only logged here; the code after the switch retries them.
            case NON_ZQ_ERROR:
            case RETRIABLE_ERROR:
            case UNHANDLED_ZQ_ERROR:
                LOGGER.log(Level.SEVERE, String.format("[ZCL-Queue] Exception occurred while sending message to kafka for topic [%s] : Delivery Outcome ::: [%s] Attempt [%s] RecordMetaData - [%s] Error - [%s] .",
                    pqCallBack.getTopicName(), messageDeliveryOutcome, pqCallBack.getRetryCount(), pqCallBack.getRecordMetadata(), pqCallBack.getError()), pqCallBack.getException());
                break;
            // Both outcomes map to PERMISSION_ERROR_IN_ZQUEUE and are not retried.
            case PERMISSION_ERROR:
            case INVALID_ZQ_CONFIG_ERROR:
                LOGGER.log(Level.SEVERE, String.format("[ZCL-Queue] Exception occurred while sending message to kafka for topic [%s] : Delivery Outcome ::: [%s] Attempt [%s] RecordMetaData - [%s] Error - [%s] .",
                    pqCallBack.getTopicName(), messageDeliveryOutcome, pqCallBack.getRetryCount(), pqCallBack.getRecordMetadata(), pqCallBack.getError()));
                throw new ZCLQueueRuntimeException(ZCLQueueRuntimeException.QueueErrorCode.PERMISSION_ERROR_IN_ZQUEUE, "[ZCL-Queue] Exception occurred while sending message due to improper configuration or permission details");
            default:
                throw new RuntimeException("[ZCL-Queue] No such Delivery Status" + messageDeliveryOutcome);
        }
        ProducerRecord<byte[], byte[]> producerRecord = pqCallBack.getProducerRecord();
        if (messageDeliveryOutcome == PQCallBack.MessageDeliveryOutcome.RETRIABLE_ERROR || messageDeliveryOutcome == PQCallBack.MessageDeliveryOutcome.NON_ZQ_ERROR
            || messageDeliveryOutcome == PQCallBack.MessageDeliveryOutcome.UNHANDLED_ZQ_ERROR) {
            // Counts start at 0, so with MAX_PRODUCER_RETRIES_COUNT = 3 there are up to four
            // attempts, with delays taken from PRODUCER_RETRY_DELAY_IN_MILLIS[0], [1] and [2]. The
            // array therefore needs at least that many entries.
            if (pqCallBack.getRetryCount() < PQConstants.MAX_PRODUCER_RETRIES_COUNT) {
                try {
                    Thread.sleep(PQConstants.PRODUCER_RETRY_DELAY_IN_MILLIS[pqCallBack.getRetryCount()]);
                } catch (InterruptedException e) {
                    // An interrupted sleep ends the retries with an unchecked exception and skips
                    // the fallback.
                    throw new RuntimeException(e);
                }
                PQProducer<?, ?> pqProducer = (PQProducer<?, ?>) Producer.getInstance(pqCallBack.getTopicName());
                // For a synchronous producer the resend runs its own handleCallback nested inside
                // this call, adding one stack level per attempt.
                pqProducer.send(producerRecord, pqCallBack.getRetryCount() + 1);
            } else {
                PQProducer<?, ?> pqProducer = (PQProducer<?, ?>) Producer.getInstance(pqCallBack.getTopicName());
                // Retries are exhausted; a fallback failure reaches the original send caller as
                // FALLBACK_ERROR.
                pqProducer.handleFallback(producerRecord);
            }
        }
    }
}
