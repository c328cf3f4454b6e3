/*
 * A REST API request whose principal is a user, given by user id.
 */
package com.zoho.commons.file.stratus.restapi.request;

public interface UserPrincipalRESTAPIRequest extends RESTAPIRequest
{
	String getUserId();
}
