/*
 * Gives a stored version's id and the length of its content.
 */
package com.zoho.commons.file.stratus;

/**
 * One version of an object, as listed by ObjectInfo.getAllVersionsInfo.
 */
public interface VersionInfo
{
	public String getVersionId();

	public long getContentLength();
}
