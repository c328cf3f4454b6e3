/* Stand-in for the queue agent's listener threads (outside code, not served by any registry): a thread per listener. */
package com.zoho.queue.agent.consumer;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public final class ConsumerManager
{
	private static final ThreadPoolExecutor EXECUTOR = (ThreadPoolExecutor) Executors.newCachedThreadPool(task -> {
		Thread thread = new Thread(task, "zq-listener");
		thread.setDaemon(true);
		return thread;
	});

	private ConsumerManager()
	{
	}

	/** The threads kept alive while idle; a listener beyond them gets a thread of its own all the same. */
	public static void setSimplifiedConsumerExecutorPoolSize(int poolSize)
	{
		EXECUTOR.setCorePoolSize(poolSize);
	}

	/** Runs the listener until it is closed. */
	public static void startSimplifiedConsumer(ZQSimplifiedMessageListener listener)
	{
		EXECUTOR.execute(listener);
	}
}
