/*
 * A resource naming several object keys, all within one bucket.
 */
package com.zoho.commons.file.stratus.restapi.resource;

import java.util.List;

public interface ZipObjectsResource extends BucketResource
{
	List<String> getObjectKeys();
}
