/* Stand-in for the queue agent's producer settings (outside code, not served by any registry). */
package com.zoho.queue.agent.producer;

import java.util.Map;

public class ZQProducerConfig
{
	private final Map<String, Object> kafkaConfig;

	/** The queue client's settings by name, e.g. batch.size, linger.ms, partitioner.class. */
	public ZQProducerConfig(Map<String, Object> kafkaConfig)
	{
		this.kafkaConfig = kafkaConfig;
	}

	public Map<String, Object> getKafkaConfig()
	{
		return kafkaConfig;
	}
}
