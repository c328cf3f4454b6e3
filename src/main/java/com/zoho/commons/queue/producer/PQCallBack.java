/*
 * Records the result of one Kafka send of a byte-array record and classifies it as a
 * MessageDeliveryOutcome. The producer sets synchronousProducer and retryCount before the send.
 * onCompletion stores the metadata, the exception and any agent Error. For an asynchronous
 * producer only, it then passes itself to PQProducer.handleCallback to retry or fall back. A
 * synchronous producer instead reads the getters after flushing.
 */
package com.zoho.commons.queue.producer;

import com.zoho.commons.queue.exception.ZCLQueueException;
import com.zoho.queue.agent.error.ZQAgentException;
import com.zoho.queue.agent.producer.ZQSimplifiedKafkaProducer;
import com.zoho.queue.kafka.security.util.Error;
import com.zoho.queue.shaded.org.apache.kafka.clients.producer.Callback;
import com.zoho.queue.shaded.org.apache.kafka.clients.producer.ProducerRecord;
import com.zoho.queue.shaded.org.apache.kafka.clients.producer.RecordMetadata;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The outcome of one send. A synchronous producer reads it after flush; for an asynchronous one the
 * callback itself goes on to the retry or fallback.
 */
public class PQCallBack implements Callback {

    private static final Logger LOGGER = Logger.getLogger(PQCallBack.class.getName());

    private final String topicName;
    private final ProducerRecord<byte[], byte[]> producerRecord;
    /**
     * False by default, so a callback whose producer never calls setSynchronousProducer handles
     * its own outcome in onCompletion.
     */
    private boolean synchronousProducer;
    /**
     * Only stored and read back here; the producer sets it and checks it.
     */
    private int retryCount;
    /**
     * Null until onCompletion runs.
     */
    private MessageDeliveryOutcome messageDeliveryOutcome;
    private RecordMetadata recordMetadata;
    private Exception exception;
    private Error error;

    public enum MessageDeliveryOutcome {
        SUCCESS, RETRIABLE_ERROR, NON_ZQ_ERROR, UNHANDLED_ZQ_ERROR, PERMISSION_ERROR, INVALID_ZQ_CONFIG_ERROR
    }

    public PQCallBack(String topicName, ZQSimplifiedKafkaProducer<byte[], byte[]> kafkaProducer, ProducerRecord<byte[], byte[]> producerRecord) {
        this.topicName = topicName;
        this.producerRecord = producerRecord;
    }

    /**
     * A queue agent error of a retriable type is RETRIABLE_ERROR, another agent error
     * UNHANDLED_ZQ_ERROR, and any other exception NON_ZQ_ERROR.
     */
    @Override
    public void onCompletion(RecordMetadata metadata, Exception exception) {
        // Both values are stored as given, whatever the outcome.
        this.recordMetadata = metadata;
        this.exception = exception;
        if (exception == null) {
            messageDeliveryOutcome = MessageDeliveryOutcome.SUCCESS;
        } else if (exception instanceof ZQAgentException && ((ZQAgentException) exception).getError() != null) {
            error = ((ZQAgentException) exception).getError();
            // Only the exact type text "RETRIABLE" counts as retriable; any other type, including
            // null, gives UNHANDLED_ZQ_ERROR. PERMISSION_ERROR and INVALID_ZQ_CONFIG_ERROR are
            // never set in this class.
            messageDeliveryOutcome = "RETRIABLE".equals(error.type()) ? MessageDeliveryOutcome.RETRIABLE_ERROR : MessageDeliveryOutcome.UNHANDLED_ZQ_ERROR;
        } else {
            messageDeliveryOutcome = MessageDeliveryOutcome.NON_ZQ_ERROR;
        }
        // The outcome is handled here, on the thread that runs the callback, because the
        // asynchronous sender does not wait for the result.
        if (!synchronousProducer) {
            try {
                PQProducer.handleCallback(this);
            } catch (ZCLQueueException e) {
                // A failure while retrying or falling back is only logged; nothing is thrown back
                // to the Kafka client.
                LOGGER.log(Level.SEVERE, "[ZCL-Queue] Exception while handling the send outcome for topic " + topicName, e);
            }
        }
    }

    public String getTopicName() {
        return topicName;
    }

    public ProducerRecord<byte[], byte[]> getProducerRecord() {
        return producerRecord;
    }

    public void setSynchronousProducer(boolean synchronousProducer) {
        this.synchronousProducer = synchronousProducer;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public MessageDeliveryOutcome getMessageDeliveryOutcome() {
        return messageDeliveryOutcome;
    }

    public RecordMetadata getRecordMetadata() {
        return recordMetadata;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * Null unless the queue agent reported one of its errors.
     */
    public Error getError() {
        return error;
    }
}
