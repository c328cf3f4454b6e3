/*
 * Adds the object key to the bucket view of an SDK ObjectResource; one wrapped object answers both
 * the bucket name and the key.
 */
package zoho.internal.commons.file.startus.restapi.resource;

import com.zoho.commons.file.stratus.restapi.resource.ObjectResource;

public class ObjectResourceImpl extends BucketResourceImpl implements ObjectResource
{
	private final com.zoho.zos.sdk.application.rest.resources.ObjectResource encapsulatingObjectResource;

	private ObjectResourceImpl(com.zoho.zos.sdk.application.rest.resources.ObjectResource objectResource)
	{
		super(objectResource);
		// The same object is kept a second time, typed as ObjectResource, because the base class
		// stores it only as a Resource.
		this.encapsulatingObjectResource = objectResource;
	}

	public static ObjectResource wrap(com.zoho.zos.sdk.application.rest.resources.ObjectResource objectResource)
	{
		return new ObjectResourceImpl(objectResource);
	}

	@Override
	public String getObjectKey()
	{
		return encapsulatingObjectResource.key();
	}
}
