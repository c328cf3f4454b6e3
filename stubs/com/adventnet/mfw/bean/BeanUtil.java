/*
 * Stand-in for the framework's bean lookup (outside code, not served by any registry): the beans are
 * named in beans.properties on the class path (name=implementation class), one instance per name.
 */
package com.adventnet.mfw.bean;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public final class BeanUtil
{
	private static final Properties BEANS = new Properties();
	private static final Map<String, Object> INSTANCES = new ConcurrentHashMap<>();

	static
	{
		try (InputStream in = BeanUtil.class.getResourceAsStream("/beans.properties"))
		{
			BEANS.load(in);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	private BeanUtil()
	{
	}

	public static Object lookup(String beanName) throws Exception
	{
		return lookup(beanName, null);
	}

	/** The dataspace does not change which bean is given here. */
	public static Object lookup(String beanName, String dataspaceName) throws Exception
	{
		String className = BEANS.getProperty(beanName);
		if (className == null)
		{
			throw new IllegalArgumentException("No bean named " + beanName);
		}
		Object bean = INSTANCES.get(beanName);
		if (bean == null)
		{
			bean = Class.forName(className).getDeclaredConstructor().newInstance();
			Object existing = INSTANCES.putIfAbsent(beanName, bean);
			bean = existing != null ? existing : bean;
		}
		return bean;
	}
}
