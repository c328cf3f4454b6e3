/*
 * Adds the container name to the bucket view of an SDK ContainerResource; one wrapped object
 * answers both the inherited bucket name and the container name.
 */
package zoho.internal.commons.file.startus.restapi.resource;

import com.zoho.commons.file.stratus.restapi.resource.ContainerResource;

public class ContainerResourceImpl extends BucketResourceImpl implements ContainerResource
{
	private final com.zoho.zos.sdk.application.rest.resources.ContainerResource encapsulatingContainerResource;

	private ContainerResourceImpl(com.zoho.zos.sdk.application.rest.resources.ContainerResource containerResource)
	{
		super(containerResource);
		// The same object is kept a second time, typed as ContainerResource, because the base
		// class stores it only as a Resource.
		this.encapsulatingContainerResource = containerResource;
	}

	public static ContainerResource wrap(com.zoho.zos.sdk.application.rest.resources.ContainerResource containerResource)
	{
		return new ContainerResourceImpl(containerResource);
	}

	@Override
	public String getContainerName()
	{
		return encapsulatingContainerResource.containerName();
	}
}
