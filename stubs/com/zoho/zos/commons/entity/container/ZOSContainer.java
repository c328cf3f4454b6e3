/* Stand-in for the object storage SDK's container (outside code, not served by any registry). */
package com.zoho.zos.commons.entity.container;

import org.json.JSONObject;

public class ZOSContainer
{
	private final String name;
	private final String bucketName;
	private final String version;
	private final JSONObject metaData;
	private final long expiresAt;

	/** A ttl in seconds from now; zero or less: no expiry. */
	public ZOSContainer(String name, String bucketName, String version, JSONObject metaData, long ttl)
	{
		this.name = name;
		this.bucketName = bucketName;
		this.version = version;
		this.metaData = metaData;
		this.expiresAt = ttl > 0L ? System.currentTimeMillis() + ttl * 1000L : 0L;
	}

	public boolean isExpired()
	{
		return expiresAt > 0L && System.currentTimeMillis() >= expiresAt;
	}

	public String getName()
	{
		return name;
	}

	public String getBucketName()
	{
		return bucketName;
	}

	public String getVersion()
	{
		return version;
	}

	public JSONObject getMetaData()
	{
		return metaData;
	}

	@Override
	public String toString()
	{
		return "ZOSContainer{bucket=" + bucketName + ", name=" + name + ", version=" + version + '}';
	}
}
