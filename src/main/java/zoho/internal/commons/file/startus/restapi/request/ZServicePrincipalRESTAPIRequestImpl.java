/*
 * Presents a WebRequest made by a service as a ZServicePrincipalRESTAPIRequest; the constructor is
 * private, so wrap is the only way to build one.
 */
package zoho.internal.commons.file.startus.restapi.request;

import com.zoho.commons.file.stratus.restapi.request.ZServicePrincipalRESTAPIRequest;
import com.zoho.zos.sdk.application.rest.WebRequest;
import com.zoho.zos.sdk.application.rest.principal.ZServicePrincipal;

public class ZServicePrincipalRESTAPIRequestImpl extends RESTAPIRequestImpl implements ZServicePrincipalRESTAPIRequest
{
	private ZServicePrincipalRESTAPIRequestImpl(WebRequest webRequest)
	{
		super(webRequest);
	}

	public static ZServicePrincipalRESTAPIRequest wrap(WebRequest webRequest)
	{
		return new ZServicePrincipalRESTAPIRequestImpl(webRequest);
	}

	@Override
	public String getServiceName()
	{
		// The cast holds only when the principal is a ZServicePrincipal; wrap never checks, so any
		// other principal fails here with ClassCastException.
		return ((ZServicePrincipal) webRequest.getPrincipal()).serviceName();
	}
}
