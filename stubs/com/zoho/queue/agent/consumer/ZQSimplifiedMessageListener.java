/*
 * Stand-in for the queue agent's listener (outside code, not served by any registry): run on a thread
 * of ConsumerManager, it polls the in-process broker for its group until closed and hands each record
 * to processRecords once.
 */
package com.zoho.queue.agent.consumer;

import com.zoho.queue.agent.InProcessBroker;
import com.zoho.queue.agent.ZQProperties;
import com.zoho.queue.agent.ZQTopic;
import com.zoho.queue.kafka.security.util.Error;
import com.zoho.queue.shaded.org.apache.kafka.clients.consumer.ConsumerRecord;
import com.zoho.queue.shaded.org.apache.kafka.clients.consumer.OffsetAndMetadata;
import com.zoho.queue.shaded.org.apache.kafka.common.TopicPartition;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class ZQSimplifiedMessageListener implements Runnable
{
	private final InProcessBroker broker;
	private final String groupId;
	private final int maxPollRecords;
	private final long pollTimeOut;
	private volatile boolean closed;
	private ConsumerRecord<byte[], byte[]> currentRecord;

	/** The agent's settings hold its connection details, which the in-process broker needs none of. */
	protected ZQSimplifiedMessageListener(ZQTopic zqTopic, ZQProperties zqProperties, ZQConsumerConfig consumerConfig, long pollTimeOut)
	{
		this.broker = InProcessBroker.topic(zqTopic.getKafkaTopicWithoutIndex());
		this.groupId = consumerConfig.getGroupId();
		this.maxPollRecords = (Integer) consumerConfig.getKafkaConfig().getOrDefault("max.poll.records", 500);
		this.pollTimeOut = pollTimeOut;
	}

	public abstract boolean processRecords(ConsumerRecord<byte[], byte[]> consumerRecord);

	/** Called when the group's partitions move while processed offsets are not committed. */
	protected abstract void handleUncommittedOffsets(Map<TopicPartition, OffsetAndMetadata> unCommittedOffset, Map<TopicPartition, OffsetAndMetadata> lastCommittedOffset, Collection<TopicPartition> partition);

	/** True when processRecords commits each record itself through commitFn. */
	protected abstract boolean handleCommit();

	protected abstract void handleOtherError(Exception exception, Error error);

	/** Commits the record being processed for this listener's group. */
	protected void commitFn()
	{
		broker.commit(groupId, currentRecord);
	}

	public void close()
	{
		closed = true;
		broker.wakeUp();
	}

	@Override
	public void run()
	{
		while (!closed)
		{
			try
			{
				List<ConsumerRecord<byte[], byte[]>> records = broker.poll(groupId, maxPollRecords, pollTimeOut);
				try
				{
					for (ConsumerRecord<byte[], byte[]> record : records)
					{
						currentRecord = record;
						processRecords(record);
						if (!handleCommit())
						{
							commitFn();
						}
					}
				}
				finally
				{
					if (!records.isEmpty())
					{
						broker.release(groupId, records.get(0).partition());
					}
				}
			}
			catch (Exception exception)
			{
				handleOtherError(exception, null);
			}
		}
	}
}
