/* Stand-in for the queue agent's topic of a service (outside code, not served by any registry). */
package com.zoho.queue.agent;

public class ZQTopic
{
	private final String topicName;

	/** The in-process broker serves one service, so its topic is named after the topic alone. */
	public ZQTopic(String serviceName, String topicName)
	{
		this.topicName = topicName;
	}

	public String getKafkaTopicWithoutIndex()
	{
		return topicName;
	}
}
