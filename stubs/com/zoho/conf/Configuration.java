/* Stand-in for the server's configuration (outside code, not served by any registry): values from system properties. */
package com.zoho.conf;

public final class Configuration
{
	private Configuration()
	{
	}

	public static String getString(String key)
	{
		return System.getProperty(key);
	}

	public static boolean getBoolean(String key)
	{
		return Boolean.parseBoolean(System.getProperty(key));
	}
}
