/*
 * Stand-in for the object storage SDK's object (outside code, not served by any registry): one
 * version of a key with its content, or, as createObject gives it, the stream its content is
 * written to.
 */
package com.zoho.zos.commons.entity.object;

import com.zoho.zos.commons.entity.bucket.ZOSBucket;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;

public class ZOSObject
{
	private final long id;
	private final ZOSBucket bucket;
	private final String key;
	private final String version;
	private final byte[] content;
	private final String objectUserMetadata;
	private final Timestamp createdAt;
	private final long updatedAt = System.currentTimeMillis();
	private final boolean overwrite;
	private long ttl;
	private long expiresAt;
	private InputStream objectContent;
	private OutputStream objectData;

	public ZOSObject(long id, ZOSBucket bucket, String key, String version, byte[] content, String objectUserMetadata, Timestamp createdAt, boolean overwrite, long ttl)
	{
		this.id = id;
		this.bucket = bucket;
		this.key = key;
		this.version = version;
		this.content = content;
		this.objectUserMetadata = objectUserMetadata;
		this.createdAt = createdAt;
		this.overwrite = overwrite;
		setTtl(ttl);
	}

	/** An object still to be written through objectData. */
	public ZOSObject(ZOSBucket bucket, String key, OutputStream objectData)
	{
		this(0L, bucket, key, null, null, null, null, false, 0L);
		this.objectData = objectData;
	}

	/** A copy for a caller: the content as a stream only if asked for, the user metadata likewise. */
	public ZOSObject view(boolean withContent, boolean withMetadata)
	{
		ZOSObject view = new ZOSObject(id, bucket, key, version, content, withMetadata ? objectUserMetadata : null, createdAt, overwrite, 0L);
		view.ttl = ttl;
		view.expiresAt = expiresAt;
		view.objectContent = withContent ? new ByteArrayInputStream(content) : null;
		return view;
	}

	/** Seconds from now; zero or less: no expiry. */
	public void setTtl(long ttl)
	{
		this.ttl = Math.max(ttl, 0L);
		this.expiresAt = ttl > 0L ? System.currentTimeMillis() + ttl * 1000L : 0L;
	}

	public boolean isExpired()
	{
		return expiresAt > 0L && System.currentTimeMillis() >= expiresAt;
	}

	public byte[] getContent()
	{
		return content;
	}

	public long getId()
	{
		return id;
	}

	public ZOSBucket getBucket()
	{
		return bucket;
	}

	public String getKey()
	{
		return key;
	}

	public String getVersion()
	{
		return version;
	}

	public String getObjectUserMetadata()
	{
		return objectUserMetadata;
	}

	public Timestamp getCreatedAt()
	{
		return createdAt;
	}

	public long getUpdatedAt()
	{
		return updatedAt;
	}

	public boolean isOverwrite()
	{
		return overwrite;
	}

	public long getTtl()
	{
		return ttl;
	}

	public Long getContentLength()
	{
		return content == null ? null : (long) content.length;
	}

	public InputStream getObjectContent()
	{
		return objectContent;
	}

	public OutputStream getObjectData()
	{
		return objectData;
	}

	@Override
	public String toString()
	{
		return "ZOSObject{bucket=" + (bucket == null ? null : bucket.getName()) + ", key=" + key + ", version=" + version + ", length=" + getContentLength() + '}';
	}
}
