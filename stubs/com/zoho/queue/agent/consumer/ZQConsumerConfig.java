/* Stand-in for the queue agent's consumer settings (outside code, not served by any registry). */
package com.zoho.queue.agent.consumer;

import java.util.Map;

public class ZQConsumerConfig
{
	private final String groupId;
	private final Map<String, Object> kafkaConfig;

	/** The in-process broker tells consumers apart by group alone, so the consumer name is not kept. */
	public ZQConsumerConfig(String groupId, String consumerName, Map<String, Object> kafkaConfig)
	{
		this.groupId = groupId;
		this.kafkaConfig = kafkaConfig;
	}

	public String getGroupId()
	{
		return groupId;
	}

	/** The queue client's settings by name, e.g. max.poll.records. */
	public Map<String, Object> getKafkaConfig()
	{
		return kafkaConfig;
	}
}
