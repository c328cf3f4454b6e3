/* Stand-in for the log client's per-thread request details (outside code, not served by any registry). */
package com.zoho.logs.logclient;

public final class LogClientThreadLocal
{
	private static final ThreadLocal<String> REQUEST_ID = new ThreadLocal<>();

	private LogClientThreadLocal()
	{
	}

	public static String getRequestID()
	{
		return REQUEST_ID.get();
	}

	/** Null clears it. */
	public static void setRequestID(String requestID)
	{
		REQUEST_ID.set(requestID);
	}
}
