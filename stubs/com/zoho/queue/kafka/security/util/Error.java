/* Stand-in for the queue agent's error kinds (outside code, not served by any registry). */
package com.zoho.queue.kafka.security.util;

public enum Error
{
	STALE_AUTH_META("RETRIABLE", "The topic's authorization details are out of date"),
	SWITCH_ALREADY_TRIGGERED("RETRIABLE", "A switch to another cluster is already under way"),
	PARTITION_NOT_WRITABLE("RETRIABLE", "The partition does not accept records now");

	private final String type;
	private final String description;

	Error(String type, String description)
	{
		this.type = type;
		this.description = description;
	}

	public String type()
	{
		return type;
	}

	public String description()
	{
		return description;
	}
}
