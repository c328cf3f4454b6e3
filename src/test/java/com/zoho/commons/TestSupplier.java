/*
 * Holds one JVM-wide ServiceInfoSupplier whose getters return its public fields as they are, nulls
 * included. Tests assign the fields directly, so a value one test sets stays in place for the next
 * test unless it is reset.
 */
package com.zoho.commons;

import com.adventnet.dfs.ClientType;
import com.zoho.commons.util.ServiceInfoHolder;

import java.util.Properties;

/**
 * The using service's ServiceInfoSupplier for the tests: registered once per JVM, its answers set by
 * each test.
 */
public class TestSupplier implements ServiceInfoSupplier
{
	public static final TestSupplier INSTANCE = new TestSupplier();

	/**
	 * Runs when the class first loads, so touching INSTANCE or get() registers the supplier
	 * exactly once, before any test reads from it.
	 */
	static
	{
		ServiceInfoHolder.registerSupplier(INSTANCE);
	}

	/**
	 * Only these two fields have defaults; clientType, queueProperties and zqTopic start as null
	 * and are returned that way.
	 */
	public String dataspaceName = "ds1";
	public String bucketNameId = "42";
	public ClientType clientType;
	public Properties queueProperties;
	public String zqTopic;

	public static TestSupplier get()
	{
		return INSTANCE;
	}

	@Override
	public String getDataspaceName()
	{
		return dataspaceName;
	}

	@Override
	public String getIdForStratusBucketName()
	{
		return bucketNameId;
	}

	@Override
	public ClientType getDFSClientType()
	{
		return clientType;
	}

	@Override
	public String getZQTopicForProducingZLQueryLog()
	{
		return zqTopic;
	}

	@Override
	public Properties getQueueProperties()
	{
		return queueProperties;
	}
}
