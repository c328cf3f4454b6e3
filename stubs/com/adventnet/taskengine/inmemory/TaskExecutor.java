/* Stand-in for the task engine's in-memory executors (outside code, not served by any registry): bounded thread pools by name. */
package com.adventnet.taskengine.inmemory;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskExecutor
{
	private static final Map<String, ExecutorService> EXECUTORS = new ConcurrentHashMap<>();

	private TaskExecutor()
	{
	}

	/**
	 * threadCount threads named name-1, name-2..., and a queue of queueSize tasks; a task that finds the
	 * queue full goes to the handler. An executor already running under the name is kept.
	 */
	public static void createExecutor(String name, int threadCount, int queueSize, RejectedExecutionHandler handler)
	{
		EXECUTORS.computeIfAbsent(name, key -> {
			AtomicInteger threadNumber = new AtomicInteger();
			return new ThreadPoolExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<>(queueSize), task -> {
				Thread thread = new Thread(task, name + "-" + threadNumber.incrementAndGet());
				thread.setDaemon(true);
				return thread;
			}, handler);
		});
	}

	public static ExecutorService getExecutor(String name)
	{
		ExecutorService executor = EXECUTORS.get(name);
		if (executor == null)
		{
			throw new IllegalStateException("No executor named " + name + " is running");
		}
		return executor;
	}

	/** Stops the executor's threads and drops its queued tasks. */
	public static void shutdownExecutor(String name)
	{
		ExecutorService executor = EXECUTORS.remove(name);
		if (executor != null)
		{
			executor.shutdownNow();
		}
	}
}
