/*
 * Wraps an SDK resource so callers read its bucket name in the form
 * StratusUtil.getOriginalBucketName returns; subclasses add the other names their resource kind
 * carries.
 */
package zoho.internal.commons.file.startus.restapi.resource;

import com.zoho.commons.file.stratus.StratusUtil;
import com.zoho.commons.file.stratus.restapi.resource.BucketResource;
import com.zoho.zos.sdk.application.rest.resources.Resource;

import java.util.Objects;

/**
 * Each resource kind extends this, so every one gives its bucket's name as the service knows it.
 */
public class BucketResourceImpl implements BucketResource
{
	private final Resource encapsulatingResource;

	BucketResourceImpl(Resource resource)
	{
		// A null resource fails here with NullPointerException, and the field is final, so
		// getBucketName always has a resource to read.
		this.encapsulatingResource = Objects.requireNonNull(resource);
	}

	public static BucketResource wrap(com.zoho.zos.sdk.application.rest.resources.BucketResource bucketResource)
	{
		return new BucketResourceImpl(bucketResource);
	}

	@Override
	public String getBucketName()
	{
		// The SDK's bucket name always goes through StratusUtil.getOriginalBucketName, for this
		// class and for every subclass that inherits the method.
		return StratusUtil.getOriginalBucketName(encapsulatingResource.bucketName());
	}
}
