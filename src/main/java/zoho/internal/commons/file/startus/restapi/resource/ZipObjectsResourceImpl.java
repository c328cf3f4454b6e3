/*
 * Adds the list of object keys to the bucket view of an SDK ZipObjectsResource; one wrapped object
 * answers both the bucket name and the keys.
 */
package zoho.internal.commons.file.startus.restapi.resource;

import com.zoho.commons.file.stratus.restapi.resource.ZipObjectsResource;

import java.util.List;

public class ZipObjectsResourceImpl extends BucketResourceImpl implements ZipObjectsResource
{
	private final com.zoho.zos.sdk.application.rest.resources.ZipObjectsResource encapsulatingZipObjectsResource;

	private ZipObjectsResourceImpl(com.zoho.zos.sdk.application.rest.resources.ZipObjectsResource zipObjectsResource)
	{
		super(zipObjectsResource);
		// The same object is kept a second time, typed as ZipObjectsResource, because the base
		// class stores it only as a Resource.
		this.encapsulatingZipObjectsResource = zipObjectsResource;
	}

	public static ZipObjectsResource wrap(com.zoho.zos.sdk.application.rest.resources.ZipObjectsResource zipObjectsResource)
	{
		return new ZipObjectsResourceImpl(zipObjectsResource);
	}

	@Override
	public List<String> getObjectKeys()
	{
		// The list comes straight from the SDK resource; this method makes no copy of it.
		return encapsulatingZipObjectsResource.keys();
	}
}
