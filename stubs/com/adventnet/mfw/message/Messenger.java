/* Stand-in for the framework's messenger (outside code, not served by any registry): topics within this JVM. */
package com.adventnet.mfw.message;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Messenger
{
	private static final Map<String, List<MessageListener>> SUBSCRIBERS = new ConcurrentHashMap<>();

	private Messenger()
	{
	}

	/** Every message is local to this JVM and none is filtered, so isLocal and filter change nothing here. */
	public static void subscribe(String topic, MessageListener listener, Boolean isLocal, Object filter)
	{
		SUBSCRIBERS.computeIfAbsent(topic, name -> new CopyOnWriteArrayList<>()).add(listener);
	}

	/** Gives the message to each subscriber of the topic, on the caller's thread. */
	public static void publish(String topic, Object message)
	{
		for (MessageListener listener : SUBSCRIBERS.getOrDefault(topic, List.of()))
		{
			listener.onMessage(message);
		}
	}
}
