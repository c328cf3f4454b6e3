/*
 * Stand-in for the framework's bean lookup and bean container (outside code, not served by any
 * registry): the beans are named in beans.properties on the class path (name=implementation class),
 * one instance per name. A bean whose name.transaction is REQUIRES, REQUIRES_NEW or NO_SUPPORT is
 * given behind a proxy of its interfaces that runs every call with that transaction attribute on
 * DataAccess.getTransactionManager(); SUPPORTS, or none, gives the bean as it is.
 */
package com.adventnet.mfw.bean;

import com.adventnet.persistence.DataAccess;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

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
			bean = withTransaction(Class.forName(className).getDeclaredConstructor().newInstance(), BEANS.getProperty(beanName + ".transaction", "SUPPORTS"));
			Object existing = INSTANCES.putIfAbsent(beanName, bean);
			bean = existing != null ? existing : bean;
		}
		return bean;
	}

	private static Object withTransaction(Object bean, String attribute)
	{
		if ("SUPPORTS".equals(attribute))
		{
			return bean;
		}
		return Proxy.newProxyInstance(bean.getClass().getClassLoader(), bean.getClass().getInterfaces(), (proxy, method, args) -> invoke(bean, attribute, method, args));
	}

	private static Object invoke(Object bean, String attribute, Method method, Object[] args) throws Throwable
	{
		TransactionManager manager = DataAccess.getTransactionManager();
		Transaction suspended = "REQUIRES".equals(attribute) ? null : manager.suspend();
		boolean began = !"NO_SUPPORT".equals(attribute) && manager.getTransaction() == null;
		try
		{
			if (began)
			{
				manager.begin();
			}
			Object result;
			try
			{
				result = method.invoke(bean, args);
			}
			catch (InvocationTargetException e)
			{
				if (began)
				{
					manager.rollback();
				}
				throw e.getCause();
			}
			if (began)
			{
				manager.commit();
			}
			return result;
		}
		finally
		{
			if (suspended != null)
			{
				manager.resume(suspended);
			}
		}
	}
}
