/* Stand-in for the object storage host's REST authorization hook (outside code, not served by any registry): the host asks it about each REST request. */
package com.zoho.zos.sdk.application.rest;

public abstract class RestAuthorizationHandler
{
	public abstract AuthorizationResult authorizeWebRequest(WebRequest webRequest);
}
