/*
 * Stand-in for the object storage SDK's configuration (outside code, not served by any registry):
 * the service name is "service.name" in stratus.properties in the server's conf dir (the system
 * property context.conf.dir, else "conf").
 */
package com.zoho.zos.commons.service;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class ConfigurationService
{
	/** Null when stratus.properties or its service name is missing. */
	public String getServiceName()
	{
		Path file = Path.of(System.getProperty("context.conf.dir", "conf"), "stratus.properties");
		Properties properties = new Properties();
		if (Files.exists(file))
		{
			try (Reader reader = Files.newBufferedReader(file))
			{
				properties.load(reader);
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
		}
		return properties.getProperty("service.name");
	}
}
