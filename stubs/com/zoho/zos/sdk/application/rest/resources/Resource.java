/* Stand-in for the object storage host's resource of a REST request (outside code, not served by any registry): each kind lives in a bucket, named as in the storage. */
package com.zoho.zos.sdk.application.rest.resources;

public interface Resource
{
	String bucketName();
}
