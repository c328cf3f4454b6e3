/* Stand-in for the queue agent's error (outside code, not served by any registry). */
package com.zoho.queue.agent.error;

import com.zoho.queue.kafka.security.util.Error;

public class ZQAgentException extends Exception
{
	private final Error error;

	public ZQAgentException(Error error, String message, Throwable cause)
	{
		super(message, cause);
		this.error = error;
	}

	/** Null when the failure is none of the agent's error kinds. */
	public Error getError()
	{
		return error;
	}
}
