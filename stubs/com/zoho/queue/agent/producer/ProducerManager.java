/* Stand-in for the queue agent's producer pool (outside code, not served by any registry): one shared producer per topic. */
package com.zoho.queue.agent.producer;

import com.zoho.queue.agent.ZQProperties;
import com.zoho.queue.agent.ZQTopic;
import com.zoho.queue.agent.error.ZQAgentException;
import com.zoho.queue.shaded.org.apache.kafka.clients.producer.Partitioner;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ProducerManager
{
	private static final Map<String, ZQSimplifiedKafkaProducer<?, ?>> PRODUCERS = new ConcurrentHashMap<>();

	private ProducerManager()
	{
	}

	/** The agent's settings hold its connection details, which the in-process broker needs none of. */
	public static void initSimplifiedProducer(ZQTopic zqTopic, ZQProperties zqProperties, ZQProducerConfig producerConfig) throws ZQAgentException
	{
		Class<?> partitionerClass = (Class<?>) producerConfig.getKafkaConfig().get("partitioner.class");
		try
		{
			Partitioner partitioner = partitionerClass == null ? null : (Partitioner) partitionerClass.getDeclaredConstructor().newInstance();
			PRODUCERS.put(zqTopic.getKafkaTopicWithoutIndex(), new ZQSimplifiedKafkaProducer<>(partitioner));
		}
		catch (ReflectiveOperationException e)
		{
			throw new ZQAgentException(null, "Cannot create the partitioner " + partitionerClass, e);
		}
	}

	public static ZQSimplifiedKafkaProducer<?, ?> borrowProducer(ZQTopic zqTopic) throws ZQAgentException
	{
		ZQSimplifiedKafkaProducer<?, ?> producer = PRODUCERS.get(zqTopic.getKafkaTopicWithoutIndex());
		if (producer == null)
		{
			throw new ZQAgentException(null, "No producer is initialized for topic " + zqTopic.getKafkaTopicWithoutIndex(), null);
		}
		return producer;
	}

	/** The producer is shared, so it stays in the pool. */
	public static void returnProducer(ZQTopic zqTopic, ZQSimplifiedKafkaProducer<?, ?> producer)
	{
	}
}
