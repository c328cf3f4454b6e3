/*
 * Pairs a topic name with the ZQTopic built from the service and topic names. It also holds a
 * serializer, which is set after construction.
 */
package com.zoho.commons.queue;

import com.zoho.queue.agent.ZQTopic;

/**
 * A partitioned-queue topic of a service, with the serializers of its keys and values.
 */
public class PQTopic {

    private final String topicName;
    private final ZQTopic zqTopic;
    /**
     * Not final and not set by the constructor, so it stays null until setPQTopicSerializer is
     * called.
     */
    private PQTopicSerializer<?, ?> pqTopicSerializer;

    public PQTopic(String serviceName, String topicName) {
        this.topicName = topicName;
        // The ZQTopic is built once here, and getZqTopic returns that same instance on every call.
        this.zqTopic = new ZQTopic(serviceName, topicName);
    }

    public String getTopicName() {
        return topicName;
    }

    public ZQTopic getZqTopic() {
        return zqTopic;
    }

    public void setPQTopicSerializer(PQTopicSerializer<?, ?> pqTopicSerializer) {
        this.pqTopicSerializer = pqTopicSerializer;
    }

    /**
     * Raw, so that a PQTopicInfo reads it with its own key and value types.
     */
    @SuppressWarnings("rawtypes")
    public PQTopicSerializer getPQTopicSerializer() {
        return pqTopicSerializer;
    }
}
