/*
 * Builds and holds one topic's producer settings. getInstance copies the KafkaProducerConfig
 * values and an optional partitioner class into a config map wrapped in a ZQProducerConfig. It
 * also instantiates the fallback class once and records whether sends are synchronous. The private
 * constructor makes getInstance the only way to get an instance.
 */
package com.zoho.commons.queue.producer;

import com.zoho.queue.agent.producer.ZQProducerConfig;
import com.zoho.queue.shaded.org.apache.kafka.clients.producer.Partitioner;

import java.util.HashMap;
import java.util.Map;

/**
 * Producer settings for one partitioned-queue topic.
 */
public class PQProducerInfo<K, V> {

    private final ZQProducerConfig zqProducerConfig;
    private final PQFallback<K, V> fallback;
    private final boolean synchronousProducer;

    private PQProducerInfo(ZQProducerConfig zqProducerConfig, PQFallback<K, V> fallback, boolean synchronousProducer) {
        this.zqProducerConfig = zqProducerConfig;
        this.fallback = fallback;
        this.synchronousProducer = synchronousProducer;
    }

    /**
     * A null partitioner class leaves the choice of partition to the broker; a null fallback class
     * gives no fallback.
     */
    @SuppressWarnings("unchecked")
    public static <K, V> PQProducerInfo<K, V> getInstance(KafkaProducerConfig kafkaProducerConfig, Class<? extends Partitioner> partitionerClass, Class<? extends PQFallback> fallbackClass, boolean synchronousProducer) throws ReflectiveOperationException {
        // The keys are Kafka producer property names, so a batch size of 16384 becomes
        // batch.size=16384 on the client.
        Map<String, Object> kafkaConfig = new HashMap<>();
        kafkaConfig.put("batch.size", kafkaProducerConfig.getBatchSize());
        kafkaConfig.put("linger.ms", kafkaProducerConfig.getLingerMs());
        kafkaConfig.put("delivery.timeout.ms", kafkaProducerConfig.getDeliveryTimeoutMs());
        if (partitionerClass != null) {
            // The class object is stored, not its name; Kafka accepts either for a class setting.
            kafkaConfig.put("partitioner.class", partitionerClass);
        }
        // Made once here and used for every failed send of the topic. A class without an
        // accessible no-argument constructor throws ReflectiveOperationException out of
        // getInstance.
        PQFallback<K, V> fallback = fallbackClass != null ? fallbackClass.getDeclaredConstructor().newInstance() : null;
        return new PQProducerInfo<>(new ZQProducerConfig(kafkaConfig), fallback, synchronousProducer);
    }

    public ZQProducerConfig getZqProducerConfig() {
        return zqProducerConfig;
    }

    public PQFallback<K, V> getFallback() {
        return fallback;
    }

    public boolean isSynchronousProducer() {
        return synchronousProducer;
    }
}
