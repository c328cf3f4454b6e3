package com.zoho.commons.queue;

import com.zoho.commons.queue.consumer.Consumer;
import com.zoho.commons.queue.consumer.PQConsumer;
import com.zoho.commons.queue.consumer.PQConsumerInfo;
import com.zoho.commons.queue.exception.ZCLQueueRuntimeException;
import com.zoho.commons.queue.producer.PQProducer;
import com.zoho.commons.queue.producer.PQProducerInfo;
import com.zoho.commons.queue.producer.Producer;
import com.zoho.queue.agent.ZQTopic;
import com.zoho.queue.agent.error.ZQAgentException;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * createProducer and createConsumer build the parts in state NEW. The first getProducer or
 * getConsumer call then initialises them, using producer-info or consumer-info that must already
 * be set.
 */
public class PQTopicInfo<K, V> extends TopicInfo<K, V> {

    private static final Logger LOGGER = Logger.getLogger(PQTopicInfo.class.getName());


    private final PQTopic pqTopic;
    private PQProducerInfo producerInfo;
    private PQConsumerInfo<K, V> consumerInfo;

    /**
     * These are volatile so the unlocked first state check in getProducer and getConsumer sees
     * state written under the lock by another thread.
     */
    private volatile PQConstants.State producerState;
    private volatile PQConstants.State consumerState;

    /**
     * Initializes an Instance of {@link PQTopicInfo}
     *
     * @param pqTopic The ZCLQueue Topic
     */
    PQTopicInfo(final PQTopic pqTopic) {
        super(pqTopic.getTopicName());
        this.pqTopic = pqTopic;
    }

    /**
     * Returns the ZQTopic of this topic
     */
    public ZQTopic getZQTopic() {
        return pqTopic.getZqTopic();
    }

    /**
     * Gets the {@link PQProducerInfo}
     *
     * @return The producer-info
     */
    public PQProducerInfo getProducerInfo() {
        return producerInfo;
    }


    /**
     * Sets the {@link PQProducerInfo}
     *
     * @param producerInfo The producer-info
     */
    public void setProducerInfo(PQProducerInfo producerInfo) {
        this.producerInfo = producerInfo;
    }

    /**
     * Gets the {@link PQConsumerInfo}
     *
     * @return The consumer-info
     */
    public PQConsumerInfo<K, V> getConsumerInfo() {
        return consumerInfo;
    }

    /**
     * Sets the {@link PQConsumerInfo}
     *
     * @param consumerInfo The consumer-info
     */
    public void setConsumerInfo(PQConsumerInfo consumerInfo) {
        this.consumerInfo = consumerInfo;
    }

    @Override
    public QueueConfig.QueueType getQueueType() {
        return QueueConfig.QueueType.ZQUEUE;
    }

    /**
     * Gets the Initialization State of the Producer
     *
     * @return The State of the producer
     */
    public PQConstants.State getProducerState() {
        return producerState;
    }

    /**
     * Gets the Initialization State of the Consumer
     *
     * @return The State of the Consumer
     */
    public PQConstants.State getConsumerState() {
        return consumerState;
    }

    /**
     * Returns the key serializer of this topic
     *
     * @return The key serializer
     */
    public Serializer<K> getKeySerializer() {
        return pqTopic.getPQTopicSerializer().getKeySerializer();
    }

    /**
     * Returns the value serializer of this topic
     *
     * @return The value serializer
     */
    public Serializer<V> getValueSerializer() {
        return pqTopic.getPQTopicSerializer().getValueSerializer();
    }


    /**
     * Gets the {@link Producer} of the topic.
     * <p>
     * This will initialise the {@link PQProducer}
     * </p>
     *
     * @return The producer
     */
    @Override
    public Producer<K, V> getProducer() {
        // Double-checked locking ensures a NEW producer is initialised once. A null state (no
        // createProducer) or a FAILURE state skips init and returns the producer as it stands.
        if (producerState == PQConstants.State.NEW) {
            synchronized (this) {
                if (producerState == PQConstants.State.NEW) {
                    initProducer();
                }
            }
        }

        return producer;
    }

    /**
     * Gets the {@link Consumer} of the topic.
     * <p>
     * This will initialise the {@link PQConsumer}
     * </p>
     *
     * @return The consumer
     */
    @Override
    public Consumer<K, V> getConsumer() {
        // A null consumer means createConsumer was never called, so its state is also null and
        // nothing is initialised.
        if (consumer != null && consumerState == PQConstants.State.NEW) {
            synchronized (this) {
                if (consumerState == PQConstants.State.NEW) {
                    initConsumer();
                }
            }
        }

        return consumer;
    }

    /**
     * Creates the {@link PQProducer}
     * <p>
     * The producer is created but not initialised
     * </p>
     */
    public void createProducer() {
        // Calling this again replaces any earlier producer and resets the state to NEW, so the
        // next getProducer initialises the new instance.
        this.producer = new PQProducer<>(this);
        this.producerState = PQConstants.State.NEW;
    }

    /**
     * Creates the {@link PQConsumer}
     * <p>
     * The consumer is created but not initialised
     * </p>
     */
    public void createConsumer() {
        this.consumer = new PQConsumer<>(this);
        this.consumerState = PQConstants.State.NEW;
    }


    /**
     * Initialises the {@link PQProducer}
     */
    private void initProducer() {
        // Missing info throws on every call but leaves the state NEW, so a later getProducer
        // retries once the info is set.
        if (producerInfo == null) {
            LOGGER.log(Level.SEVERE, "[ZCL-Queue] Cannot initialize producer as producer-info is not set for topic {0}", getName());
            throw new ZCLQueueRuntimeException(ZCLQueueRuntimeException.QueueErrorCode.CANNOT_INITIALIZE_PRODUCER, "Producer Info is not set for topic " + getName());
        }

        PQProducer<K, V> pqProducer = (PQProducer<K, V>) producer;
        try {
            pqProducer.initSimplifiedProducers(producerInfo.getZqProducerConfig());
            // The state becomes INITIALIZED only after init succeeds. A ZQAgentException or
            // IOException sets FAILURE and is rethrown wrapped, and later calls do not retry.
            producerState = PQConstants.State.INITIALIZED;
        } catch (ZQAgentException | IOException exception) {
            producerState = PQConstants.State.FAILURE;
            LOGGER.log(Level.SEVERE, "[ZCL-Queue] Exception occurred while initializing producer for topic " + getName(), exception);
            throw new ZCLQueueRuntimeException(ZCLQueueRuntimeException.QueueErrorCode.CANNOT_INITIALIZE_PRODUCER, "Exception occurred while initializing producer", exception);
        }
    }

    /**
     * Initialises the {@link PQConsumer}
     */
    private void initConsumer() {
        if (consumerInfo == null) {
            LOGGER.log(Level.SEVERE, "[ZCL-Queue] Cannot initialize consumer as consumer-info is not set for topic {0}", getName());
            throw new ZCLQueueRuntimeException(ZCLQueueRuntimeException.QueueErrorCode.CANNOT_INITIALIZE_CONSUMER, "Consumer Info is not set for topic " + getName());
        }

        // The consumer built in createConsumer is replaced with a fresh instance before its
        // listeners start.
        consumer = new PQConsumer<>(this);
        PQConsumer<K, V> pqConsumer = (PQConsumer<K, V>) consumer;
        pqConsumer.initListeners();
        // If initListeners throws, the state stays NEW, so the next getConsumer tries again.
        consumerState = PQConstants.State.INITIALIZED;
    }
}
