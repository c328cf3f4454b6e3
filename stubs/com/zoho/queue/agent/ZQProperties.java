/* Stand-in for the queue agent's settings holder (outside code, not served by any registry). */
package com.zoho.queue.agent;

import java.util.Properties;

public class ZQProperties
{
	private final Properties properties;

	public ZQProperties(Properties properties)
	{
		this.properties = properties;
	}

	public Properties getProperties()
	{
		return properties;
	}
}
