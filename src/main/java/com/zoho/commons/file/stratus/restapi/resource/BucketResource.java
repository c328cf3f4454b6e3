/*
 * The root of the resource types: every resource, however deep, names its bucket.
 */
package com.zoho.commons.file.stratus.restapi.resource;

public interface BucketResource
{
	/**
	 * The bucket's name as the service knows it, without the storage prefix.
	 */
	String getBucketName();
}
