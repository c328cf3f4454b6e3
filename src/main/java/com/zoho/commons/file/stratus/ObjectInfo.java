/*
 * Read-only accessors for a stored object's ids, key, metadata and times; the created time is a
 * Timestamp but the updated time is a long, and the length comes back as a boxed Long. Only the
 * two version methods declare the SDK exception.
 */
package com.zoho.commons.file.stratus;

import com.zoho.zos.sdk.application.exception.ZOSException;

import java.sql.Timestamp;
import java.util.Iterator;

/**
 * An object of a bucket, as of its current version. Content comes through ObjectInfoWithContent.
 */
public interface ObjectInfo
{
	public long getObjectId();

	public String getObjectKey();

	public String getCurrentVersionId();

	public String getAdditionalMetaData();

	public Timestamp getCreatedAt();

	public long getUpdatedAt();

	public Iterator<VersionInfo> getAllVersionsInfo() throws ZOSException;

	public int getNumberOfVersions() throws ZOSException;

	public Long getContentLength();
}
