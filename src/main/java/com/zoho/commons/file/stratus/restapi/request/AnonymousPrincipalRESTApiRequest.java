package com.zoho.commons.file.stratus.restapi.request;

/**
 * A request that carries no credentials, so it has no principal details beyond its type.
 */
public interface AnonymousPrincipalRESTApiRequest extends RESTAPIRequest
{
}
