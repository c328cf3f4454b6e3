/*
 * Mutable holder of three producer settings, which start at a 16384-byte batch, no linger and a
 * 120000 ms delivery timeout. PQProducerInfo copies them into the Kafka config map.
 */
package com.zoho.commons.queue.producer;

/**
 * The producer tuning a topic may set in zcl-queue.properties.
 */
public class KafkaProducerConfig {

    private int batchSize = 16384;
    /**
     * With 0, a batch is sent without waiting for more records to fill it.
     */
    private int lingerMs = 0;
    private int deliveryTimeoutMs = 120000;

    public int getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public int getLingerMs() {
        return lingerMs;
    }

    public void setLingerMs(int lingerMs) {
        this.lingerMs = lingerMs;
    }

    public int getDeliveryTimeoutMs() {
        return deliveryTimeoutMs;
    }

    public void setDeliveryTimeoutMs(int deliveryTimeoutMs) {
        this.deliveryTimeoutMs = deliveryTimeoutMs;
    }
}
