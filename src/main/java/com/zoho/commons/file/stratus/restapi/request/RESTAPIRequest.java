/*
 * Common accessors for an incoming REST request: headers, an extra parameter, request id,
 * dataspace name, overwrite flag, operation type and principal type. The static factory
 * newInstance wraps an SDK WebRequest in an implementation chosen by the runtime class of that
 * request's principal. Other code uses the accessors without touching the WebRequest directly.
 */
package com.zoho.commons.file.stratus.restapi.request;

import com.zoho.zos.sdk.application.rest.OperationType;
import com.zoho.zos.sdk.application.rest.WebRequest;
import com.zoho.zos.sdk.application.rest.principal.AnonymousPrincipal;
import com.zoho.zos.sdk.application.rest.principal.PrincipalType;
import com.zoho.zos.sdk.application.rest.principal.SignedUrlPrincipal;
import com.zoho.zos.sdk.application.rest.principal.UserPrincipal;
import com.zoho.zos.sdk.application.rest.principal.ZServicePrincipal;

import java.util.List;
import java.util.Map;

import zoho.internal.commons.file.startus.restapi.request.AnonymousPrincipalRESTApiRequestImpl;
import zoho.internal.commons.file.startus.restapi.request.SignedUrlPrincipalRESTAPIRequestImpl;
import zoho.internal.commons.file.startus.restapi.request.UserPrincipalRESTAPIRequestImpl;
import zoho.internal.commons.file.startus.restapi.request.ZServicePrincipalRESTAPIRequestImpl;

public interface RESTAPIRequest
{
	/**
	 * The instanceof tests run in a fixed order, so a principal that implements several of these
	 * interfaces gets the first matching wrapper, with user ahead of anonymous, signed URL and
	 * service.
	 */
	static RESTAPIRequest newInstance(WebRequest webRequest)
	{
		if(webRequest.getPrincipal() instanceof UserPrincipal)
		{
			return UserPrincipalRESTAPIRequestImpl.wrap(webRequest);
		}
		else if(webRequest.getPrincipal() instanceof AnonymousPrincipal)
		{
			return AnonymousPrincipalRESTApiRequestImpl.wrap(webRequest);
		}
		else if(webRequest.getPrincipal() instanceof SignedUrlPrincipal)
		{
			return SignedUrlPrincipalRESTAPIRequestImpl.wrap(webRequest);
		}
		else if(webRequest.getPrincipal() instanceof ZServicePrincipal)
		{
			return ZServicePrincipalRESTAPIRequestImpl.wrap(webRequest);
		}
		// Any other principal class ends here. A null principal fails every instanceof test, so
		// getType() throws NullPointerException instead of this exception.
		throw new UnsupportedOperationException("Unsupported Principal Type: " + webRequest.getPrincipal().getType());
	}
	
	Map<String, List<String>> getHeaders();
	String getExtraParam();
	String getRequestId();
	String getDataspaceName();
	boolean isOverwriteRequested();
	OperationType getOperationType();
	PrincipalType getPrincipalType();
		
}
