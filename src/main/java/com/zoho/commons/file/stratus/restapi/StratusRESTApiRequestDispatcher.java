/*
 * Routes a REST API authorization request to one check on a shared StratusRestApiRequestHandler,
 * choosing the check by principal type and operation type. Callers pick one of four public
 * overloads through the static type of the request. Each overload switches on the request's
 * OperationType, and each case converts the SDK Resource into the matching commons resource
 * wrapper before it calls the handler method of the same name. An operation that a principal's
 * switch does not list gets a DENY result with no error message.
 */
package com.zoho.commons.file.stratus.restapi;

import com.zoho.commons.Singleton;
import com.zoho.commons.SingletonEncapsulate;
import com.zoho.commons.file.stratus.restapi.handler.StratusRestApiRequestHandler;
import com.zoho.commons.file.stratus.restapi.request.AnonymousPrincipalRESTApiRequest;
import com.zoho.commons.file.stratus.restapi.request.SignedUrlPrincipalRESTAPIRequest;
import com.zoho.commons.file.stratus.restapi.request.UserPrincipalRESTAPIRequest;
import com.zoho.commons.file.stratus.restapi.request.ZServicePrincipalRESTAPIRequest;
import com.zoho.commons.file.stratus.restapi.resource.BucketResource;
import com.zoho.commons.file.stratus.restapi.resource.ContainerResource;
import com.zoho.commons.file.stratus.restapi.resource.ElementResource;
import com.zoho.commons.file.stratus.restapi.resource.ObjectResource;
import com.zoho.commons.file.stratus.restapi.resource.ZipObjectsResource;
import com.zoho.commons.util.handler.HandlerService;
import com.zoho.zos.sdk.application.rest.AuthorizationResult;
import com.zoho.zos.sdk.application.rest.OperationType;
import com.zoho.zos.sdk.application.rest.ResultType;
import com.zoho.zos.sdk.application.rest.resources.Resource;

import zoho.internal.commons.file.startus.restapi.resource.BucketResourceImpl;
import zoho.internal.commons.file.startus.restapi.resource.ContainerResourceImpl;
import zoho.internal.commons.file.startus.restapi.resource.ElementResourceImpl;
import zoho.internal.commons.file.startus.restapi.resource.ObjectResourceImpl;
import zoho.internal.commons.file.startus.restapi.resource.ZipObjectsResourceImpl;

public class StratusRESTApiRequestDispatcher implements Singleton {

	/**
	 * The private constructor is called only from the supplier in getInstance, so the instance
	 * held here is the only place a dispatcher is created.
	 */
	private static final SingletonEncapsulate<StratusRESTApiRequestDispatcher> REST_API_REQUEST_DISPATCHER_SINGLETON_ENCAPSULATE = SingletonEncapsulate.newInstance();

	public static StratusRESTApiRequestDispatcher getInstance() {
		// The handler lookup through HandlerService sits inside the supplier lambda, so it runs
		// only when initializeIfNotAndGet invokes the supplier and not when this class loads.
		return REST_API_REQUEST_DISPATCHER_SINGLETON_ENCAPSULATE.initializeIfNotAndGet(
				() -> new StratusRESTApiRequestDispatcher((StratusRestApiRequestHandler) HandlerService.getHandlerInstance(StratusRestApiRequestHandler.class, false)));
	}

	/**
	 * Every authorize call goes to this handler. It is final and set only by the private
	 * constructor, so a dispatcher keeps the same handler for its whole life.
	 */
	private final StratusRestApiRequestHandler stratusRestApiRequestHandler;

	private StratusRESTApiRequestDispatcher(StratusRestApiRequestHandler stratusRestApiRequestHandler) {
		this.stratusRestApiRequestHandler = stratusRestApiRequestHandler;
	}

	/**
	 * User principals get the widest set of operations: head, get and put on objects, head on
	 * buckets, add and get on elements, get on containers, and zipping objects.
	 */
	public AuthorizationResult authorizeRESTApiRequest(UserPrincipalRESTAPIRequest userPrincipalRESTAPIRequest, Resource resource) {

		final OperationType operationType = userPrincipalRESTAPIRequest.getOperationType();
		// Switching on a null operation type throws NullPointerException. When the call comes from
		// StratusRESTApiAuthorizationHandlerImpl, that exception is wrapped in ZCLException.
		switch (operationType) {
			case HEAD_OBJECT:
				return handleHeadObject(userPrincipalRESTAPIRequest, resource);
			case GET_OBJECT:
				return handleGetObject(userPrincipalRESTAPIRequest, resource);
			case PUT_OBJECT:
				return handlePutObject(userPrincipalRESTAPIRequest, resource);
			case HEAD_BUCKET:
				return handleHeadBucket(userPrincipalRESTAPIRequest, resource);
			case ADD_ELEMENT:
				return handleAddElement(userPrincipalRESTAPIRequest, resource);
			case GET_ELEMENT:
				return handleGetElement(userPrincipalRESTAPIRequest, resource);
			case GET_CONTAINER:
				return handleGetContainer(userPrincipalRESTAPIRequest, resource);
			case ZIP_OBJECTS:
				return handleZipObjects(userPrincipalRESTAPIRequest, resource);
			default:
				// The DENY here carries no error message, unlike the unsupported-principal DENY in
				// the authorization handler.
				return AuthorizationResult.builder().withResultType(ResultType.DENY).build();
		}
	}

	/**
	 * Anonymous principals may only get and put objects. For example, an anonymous HEAD_OBJECT
	 * request falls to the default case and is denied.
	 */
	public AuthorizationResult authorizeRESTApiRequest(AnonymousPrincipalRESTApiRequest anonymousPrincipalRESTApiRequest, Resource resource) {

		final OperationType operationType = anonymousPrincipalRESTApiRequest.getOperationType();
		switch (operationType) {
			case GET_OBJECT:
				return handleGetObject(anonymousPrincipalRESTApiRequest, resource);
			case PUT_OBJECT:
				return handlePutObject(anonymousPrincipalRESTApiRequest, resource);
			default:
				return AuthorizationResult.builder().withResultType(ResultType.DENY).build();
		}
	}

	/**
	 * Signed URL principals have the same two allowed operations as anonymous principals,
	 * GET_OBJECT and PUT_OBJECT. Any other operation is denied.
	 */
	public AuthorizationResult authorizeRESTApiRequest(SignedUrlPrincipalRESTAPIRequest signedUrlPrincipalRESTAPIRequest, Resource resource) {

		final OperationType operationType = signedUrlPrincipalRESTAPIRequest.getOperationType();
		switch (operationType) {
			case GET_OBJECT:
				return handleGetObject(signedUrlPrincipalRESTAPIRequest, resource);
			case PUT_OBJECT:
				return handlePutObject(signedUrlPrincipalRESTAPIRequest, resource);
			default:
				return AuthorizationResult.builder().withResultType(ResultType.DENY).build();
		}
	}

	/**
	 * Z service principals may head, get and put objects. For example, GET_CONTAINER falls to the
	 * default case and is denied, even though a user principal would be allowed it.
	 */
	public AuthorizationResult authorizeRESTApiRequest(ZServicePrincipalRESTAPIRequest zServicePrincipalRESTAPIRequest, Resource resource) {

		final OperationType operationType = zServicePrincipalRESTAPIRequest.getOperationType();
		switch (operationType) {
			case HEAD_OBJECT:
				return handleHeadObject(zServicePrincipalRESTAPIRequest, resource);
			case GET_OBJECT:
				return handleGetObject(zServicePrincipalRESTAPIRequest, resource);
			case PUT_OBJECT:
				return handlePutObject(zServicePrincipalRESTAPIRequest, resource);
			default:
				return AuthorizationResult.builder().withResultType(ResultType.DENY).build();
		}
	}

	/**
	 * Each handle method takes the same two steps. It casts the SDK Resource to the SDK type that
	 * fits the operation, then wraps it with the matching Impl class so the handler receives the
	 * commons resource type. A resource of another SDK type fails the cast with ClassCastException
	 * before the handler is reached.
	 */
	private AuthorizationResult handleHeadObject(UserPrincipalRESTAPIRequest userPrincipalRESTAPIRequest, Resource resource) {
		ObjectResource objectResource = ObjectResourceImpl.wrap((com.zoho.zos.sdk.application.rest.resources.ObjectResource)resource);
		return stratusRestApiRequestHandler.authorizeHeadObject(userPrincipalRESTAPIRequest, objectResource);
	}

	private AuthorizationResult handleGetObject(UserPrincipalRESTAPIRequest userPrincipalRESTAPIRequest, Resource resource) {
		ObjectResource objectResource = ObjectResourceImpl.wrap((com.zoho.zos.sdk.application.rest.resources.ObjectResource)resource);
		return stratusRestApiRequestHandler.authorizeGetObject(userPrincipalRESTAPIRequest, objectResource);
	}

	private AuthorizationResult handlePutObject(UserPrincipalRESTAPIRequest userPrincipalRESTAPIRequest, Resource resource) {
		ObjectResource objectResource = ObjectResourceImpl.wrap((com.zoho.zos.sdk.application.rest.resources.ObjectResource)resource);
		return stratusRestApiRequestHandler.authorizePutObject(userPrincipalRESTAPIRequest, objectResource);
	}

	/**
	 * Head on a bucket is the only case that uses the bucket wrapper, and only user principals
	 * reach it.
	 */
	private AuthorizationResult handleHeadBucket(UserPrincipalRESTAPIRequest userPrincipalRESTAPIRequest, Resource resource) {
		BucketResource bucketResource = BucketResourceImpl.wrap((com.zoho.zos.sdk.application.rest.resources.BucketResource)resource);
		return stratusRestApiRequestHandler.authorizeHeadBucket(userPrincipalRESTAPIRequest, bucketResource);
	}

	/**
	 * Add and get on an element both use the ElementResource wrapper but call different handler
	 * checks.
	 */
	private AuthorizationResult handleAddElement(UserPrincipalRESTAPIRequest userPrincipalRESTAPIRequest, Resource resource) {
		ElementResource elementResource = ElementResourceImpl.wrap((com.zoho.zos.sdk.application.rest.resources.ElementResource) resource);
		return stratusRestApiRequestHandler.authorizeAddElement(userPrincipalRESTAPIRequest, elementResource);
	}

	private AuthorizationResult handleGetElement(UserPrincipalRESTAPIRequest userPrincipalRESTAPIRequest, Resource resource) {
		ElementResource elementResource = ElementResourceImpl.wrap((com.zoho.zos.sdk.application.rest.resources.ElementResource) resource);
		return stratusRestApiRequestHandler.authorizeGetElement(userPrincipalRESTAPIRequest, elementResource);
	}

	/**
	 * Container reads are wrapped as ContainerResource and reach the handler only from the user
	 * principal switch.
	 */
	private AuthorizationResult handleGetContainer(UserPrincipalRESTAPIRequest userPrincipalRESTAPIRequest, Resource resource) {
		ContainerResource containerResource = ContainerResourceImpl.wrap((com.zoho.zos.sdk.application.rest.resources.ContainerResource) resource);
		return stratusRestApiRequestHandler.authorizeGetContainer(userPrincipalRESTAPIRequest, containerResource);
	}

	/**
	 * ZIP_OBJECTS passes a ZipObjectsResource wrapper rather than a single object, so the handler
	 * checks the zip request as a whole.
	 */
	private AuthorizationResult handleZipObjects(UserPrincipalRESTAPIRequest userPrincipalRESTAPIRequest, Resource resource) {
		ZipObjectsResource zipObjectsResource = ZipObjectsResourceImpl.wrap((com.zoho.zos.sdk.application.rest.resources.ZipObjectsResource) resource);
		return stratusRestApiRequestHandler.authorizeZipObjects(userPrincipalRESTAPIRequest, zipObjectsResource);
	}

	/**
	 * The anonymous overloads repeat the object wrapping. The static type of the request argument
	 * decides which handler overload, for example authorizeGetObject, receives the call.
	 */
	private AuthorizationResult handleGetObject(AnonymousPrincipalRESTApiRequest anonymousPrincipalRESTApiRequest, Resource resource) {
		ObjectResource objectResource = ObjectResourceImpl.wrap((com.zoho.zos.sdk.application.rest.resources.ObjectResource)resource);
		return stratusRestApiRequestHandler.authorizeGetObject(anonymousPrincipalRESTApiRequest, objectResource);
	}

	private AuthorizationResult handlePutObject(AnonymousPrincipalRESTApiRequest anonymousPrincipalRESTApiRequest, Resource resource) {
		ObjectResource objectResource = ObjectResourceImpl.wrap((com.zoho.zos.sdk.application.rest.resources.ObjectResource)resource);
		return stratusRestApiRequestHandler.authorizePutObject(anonymousPrincipalRESTApiRequest, objectResource);
	}

	/**
	 * The signed URL overloads differ from the anonymous ones only in request type, which sends
	 * the call to the handler overload for signed URL requests.
	 */
	private AuthorizationResult handleGetObject(SignedUrlPrincipalRESTAPIRequest signedUrlPrincipalRESTAPIRequest, Resource resource) {
		ObjectResource objectResource = ObjectResourceImpl.wrap((com.zoho.zos.sdk.application.rest.resources.ObjectResource)resource);
		return stratusRestApiRequestHandler.authorizeGetObject(signedUrlPrincipalRESTAPIRequest, objectResource);
	}

	private AuthorizationResult handlePutObject(SignedUrlPrincipalRESTAPIRequest signedUrlPrincipalRESTAPIRequest, Resource resource) {
		ObjectResource objectResource = ObjectResourceImpl.wrap((com.zoho.zos.sdk.application.rest.resources.ObjectResource)resource);
		return stratusRestApiRequestHandler.authorizePutObject(signedUrlPrincipalRESTAPIRequest, objectResource);
	}

	/**
	 * The Z service overloads follow the same pattern. The same wrapped ObjectResource goes to the
	 * handler overload that takes a ZServicePrincipalRESTAPIRequest.
	 */
	private AuthorizationResult handleHeadObject(ZServicePrincipalRESTAPIRequest zServicePrincipalRESTAPIRequest, Resource resource) {
		ObjectResource objectResource = ObjectResourceImpl.wrap((com.zoho.zos.sdk.application.rest.resources.ObjectResource)resource);
		return stratusRestApiRequestHandler.authorizeHeadObject(zServicePrincipalRESTAPIRequest, objectResource);
	}

	private AuthorizationResult handleGetObject(ZServicePrincipalRESTAPIRequest zServicePrincipalRESTAPIRequest, Resource resource) {
		ObjectResource objectResource = ObjectResourceImpl.wrap((com.zoho.zos.sdk.application.rest.resources.ObjectResource)resource);
		return stratusRestApiRequestHandler.authorizeGetObject(zServicePrincipalRESTAPIRequest, objectResource);
	}

	private AuthorizationResult handlePutObject(ZServicePrincipalRESTAPIRequest zServicePrincipalRESTAPIRequest, Resource resource) {
		ObjectResource objectResource = ObjectResourceImpl.wrap((com.zoho.zos.sdk.application.rest.resources.ObjectResource)resource);
		return stratusRestApiRequestHandler.authorizePutObject(zServicePrincipalRESTAPIRequest, objectResource);
	}
}
