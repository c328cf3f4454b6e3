/*
 * Authorization callbacks for REST operations on objects, buckets, zip bundles, containers and
 * elements, with one overload per principal request kind: anonymous, user, service and signed URL.
 * Every method defaults to a shared DENY result with the message "Unsupported Operation". An
 * implementer therefore overrides only the operations it permits, and anything it does not
 * override is refused. There are two shared results because element and container checks return
 * ContainerAuthorizationResult, while all the others return AuthorizationResult.
 */
package com.zoho.commons.file.stratus.restapi.handler;

import com.zoho.commons.file.stratus.restapi.request.AnonymousPrincipalRESTApiRequest;
import com.zoho.commons.file.stratus.restapi.request.SignedUrlPrincipalRESTAPIRequest;
import com.zoho.commons.file.stratus.restapi.request.UserPrincipalRESTAPIRequest;
import com.zoho.commons.file.stratus.restapi.request.ZServicePrincipalRESTAPIRequest;
import com.zoho.commons.file.stratus.restapi.resource.BucketResource;
import com.zoho.commons.file.stratus.restapi.resource.ContainerResource;
import com.zoho.commons.file.stratus.restapi.resource.ElementResource;
import com.zoho.commons.file.stratus.restapi.resource.ObjectResource;
import com.zoho.commons.file.stratus.restapi.resource.ZipObjectsResource;
import com.zoho.commons.util.handler.Handles;
import com.zoho.zos.sdk.application.rest.AuthorizationResult;
import com.zoho.zos.sdk.application.rest.ContainerAuthorizationResult;
import com.zoho.zos.sdk.application.rest.ResultType;

public interface StratusRestApiRequestHandler extends Handles
{
	/**
	 * Interface fields are implicitly public static final, so this one instance is built when the
	 * interface is initialized and returned by every AuthorizationResult default.
	 */
	AuthorizationResult UNSUPPORTED_DENY_RESULT = AuthorizationResult.builder().withResultType(ResultType.DENY).withErrorMessage("Unsupported Operation").build();
	/**
	 * This is the counterpart for the element and container methods, whose declared return type
	 * differs, so the plain result cannot be reused.
	 */
	ContainerAuthorizationResult UNSUPPORTED_DENY_CONTAINER_RESULT = ContainerAuthorizationResult.builder().withResultType(ResultType.DENY).withErrorMessage("Unsupported Operation").build();

	/**
	 * Anonymous requests have only get and put object overloads here. Head, bucket, zip, element
	 * and container checks are declared only for user principals.
	 */
	default AuthorizationResult authorizeGetObject(AnonymousPrincipalRESTApiRequest anonymousPrincipalRESTApiRequest, ObjectResource objectResource)
	{
		return UNSUPPORTED_DENY_RESULT;
	}	
	default AuthorizationResult authorizePutObject(AnonymousPrincipalRESTApiRequest anonymousPrincipalRESTApiRequest, ObjectResource objectResource)
	{
		return UNSUPPORTED_DENY_RESULT;
	}
	default AuthorizationResult authorizeHeadObject(UserPrincipalRESTAPIRequest userPrincipalRESTAPIRequest, ObjectResource objectResource)
	{
		return UNSUPPORTED_DENY_RESULT;
	}
	/**
	 * These methods share names across principal types, and Java picks the overload from the
	 * argument's static type. A caller holding only a RESTAPIRequest cannot reach this method
	 * without first casting to UserPrincipalRESTAPIRequest.
	 */
	default AuthorizationResult authorizeGetObject(UserPrincipalRESTAPIRequest userPrincipalRESTAPIRequest, ObjectResource objectResource)
	{
		return UNSUPPORTED_DENY_RESULT;
	}
	default AuthorizationResult authorizePutObject(UserPrincipalRESTAPIRequest userPrincipalRESTAPIRequest, ObjectResource objectResource)
	{
		return UNSUPPORTED_DENY_RESULT;
	}
	default AuthorizationResult authorizeHeadBucket(UserPrincipalRESTAPIRequest userPrincipalRESTAPIRequest, BucketResource bucketResource)
	{
		return UNSUPPORTED_DENY_RESULT;
	}
	default AuthorizationResult authorizeZipObjects(UserPrincipalRESTAPIRequest userPrincipalRESTAPIRequest, ZipObjectsResource zipObjectsResource)
	{
		return UNSUPPORTED_DENY_RESULT;
	}
	/**
	 * Element and container operations return the container result type, so their overrides must
	 * build ContainerAuthorizationResult rather than AuthorizationResult.
	 */
	default ContainerAuthorizationResult authorizeAddElement(UserPrincipalRESTAPIRequest userPrincipalRESTAPIRequest, ElementResource elementResource)
	{
		return UNSUPPORTED_DENY_CONTAINER_RESULT;
	}
	default ContainerAuthorizationResult authorizeGetElement(UserPrincipalRESTAPIRequest userPrincipalRESTAPIRequest, ElementResource elementResource)
	{
		return UNSUPPORTED_DENY_CONTAINER_RESULT;
	}
	default ContainerAuthorizationResult authorizeGetContainer(UserPrincipalRESTAPIRequest userPrincipalRESTAPIRequest, ContainerResource containerResource)
	{
		return UNSUPPORTED_DENY_CONTAINER_RESULT;
	}
	/**
	 * Service principals get head, get and put object checks, but no bucket, zip or container
	 * checks.
	 */
	default AuthorizationResult authorizeHeadObject(ZServicePrincipalRESTAPIRequest zServicePrincipalRESTAPIRequest, ObjectResource objectResource)
	{
		return UNSUPPORTED_DENY_RESULT;
	}
	default AuthorizationResult authorizeGetObject(ZServicePrincipalRESTAPIRequest zServicePrincipalRESTAPIRequest, ObjectResource objectResource)
	{
		return UNSUPPORTED_DENY_RESULT;
	}	
	default AuthorizationResult authorizePutObject(ZServicePrincipalRESTAPIRequest zServicePrincipalRESTAPIRequestt, ObjectResource objectResource)
	{
		return UNSUPPORTED_DENY_RESULT;
	}
	
	/**
	 * Signed-URL requests are limited to get and put object checks.
	 */
	default AuthorizationResult authorizeGetObject(SignedUrlPrincipalRESTAPIRequest signedUrlPrincipalRESTAPIRequest, ObjectResource objectResource)
	{
		return UNSUPPORTED_DENY_RESULT;
	}	
	default AuthorizationResult authorizePutObject(SignedUrlPrincipalRESTAPIRequest signedUrlPrincipalRESTAPIRequest, ObjectResource objectResource)
	{
		return UNSUPPORTED_DENY_RESULT;
	}
}
