/*
 * A REST API request whose principal is a service, given by name.
 */
package com.zoho.commons.file.stratus.restapi.request;

public interface ZServicePrincipalRESTAPIRequest extends RESTAPIRequest
{
	String getServiceName();
}
