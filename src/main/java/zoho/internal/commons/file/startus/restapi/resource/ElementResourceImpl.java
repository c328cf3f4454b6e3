/*
 * Adds the container and element names to the bucket view of an SDK ElementResource; one wrapped
 * object answers all three names.
 */
package zoho.internal.commons.file.startus.restapi.resource;

import com.zoho.commons.file.stratus.restapi.resource.ElementResource;

public class ElementResourceImpl extends BucketResourceImpl implements ElementResource
{
	private final com.zoho.zos.sdk.application.rest.resources.ElementResource encapsulatingElementResource;

	private ElementResourceImpl(com.zoho.zos.sdk.application.rest.resources.ElementResource elementResource)
	{
		super(elementResource);
		// The same object is kept a second time, typed as ElementResource, because the base class
		// stores it only as a Resource.
		this.encapsulatingElementResource = elementResource;
	}

	public static ElementResource wrap(com.zoho.zos.sdk.application.rest.resources.ElementResource elementResource)
	{
		return new ElementResourceImpl(elementResource);
	}

	@Override
	public String getContainerName()
	{
		return encapsulatingElementResource.containerName();
	}

	@Override
	public String getElementName()
	{
		return encapsulatingElementResource.elementName();
	}
}
