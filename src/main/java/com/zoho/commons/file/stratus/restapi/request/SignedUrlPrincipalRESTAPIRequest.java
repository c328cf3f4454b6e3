/*
 * Signed-URL request view, which adds a signed principal's name and type to the common request
 * accessors.
 */
package com.zoho.commons.file.stratus.restapi.request;

import com.zoho.zos.sdk.application.rest.principal.PrincipalType;

public interface SignedUrlPrincipalRESTAPIRequest extends RESTAPIRequest
{
	String getSignedPrincipalName();
	PrincipalType getSignedPrincipalType();
}
