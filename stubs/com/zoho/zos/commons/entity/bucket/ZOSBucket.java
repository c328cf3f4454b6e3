/* Stand-in for the object storage SDK's bucket (outside code, not served by any registry). */
package com.zoho.zos.commons.entity.bucket;

public class ZOSBucket
{
	private final String name;
	private final boolean versioned;
	private final boolean defaultEncryptionEnabled;

	public ZOSBucket(String name, boolean versioned, boolean defaultEncryptionEnabled)
	{
		this.name = name;
		this.versioned = versioned;
		this.defaultEncryptionEnabled = defaultEncryptionEnabled;
	}

	public String getName()
	{
		return name;
	}

	public Boolean isVersioned()
	{
		return versioned;
	}

	public Boolean isDefaultEncryptionEnabled()
	{
		return defaultEncryptionEnabled;
	}

	@Override
	public String toString()
	{
		return "ZOSBucket{name=" + name + ", versioned=" + versioned + ", defaultEncryption=" + defaultEncryptionEnabled + '}';
	}
}
