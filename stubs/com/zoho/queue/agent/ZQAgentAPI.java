/* Stand-in for the queue agent's topic lookup (outside code, not served by any registry), answered by the in-process broker. */
package com.zoho.queue.agent;

import java.util.Map;

public final class ZQAgentAPI
{
	private ZQAgentAPI()
	{
	}

	public static Map<String, Object> getTopicInfo(String serviceName, String topicName)
	{
		return Map.of("totalNumberOfPartitions", InProcessBroker.topic(new ZQTopic(serviceName, topicName).getKafkaTopicWithoutIndex()).partitionCount());
	}
}
