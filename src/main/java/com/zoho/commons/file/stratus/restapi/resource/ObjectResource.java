/*
 * A resource addressed by its bucket and one object key.
 */
package com.zoho.commons.file.stratus.restapi.resource;

public interface ObjectResource extends BucketResource
{
	String getObjectKey();
}
