/*
 * A resource inside a bucket, named by a container within it.
 */
package com.zoho.commons.file.stratus.restapi.resource;

public interface ContainerResource extends BucketResource
{
	String getContainerName();
}
