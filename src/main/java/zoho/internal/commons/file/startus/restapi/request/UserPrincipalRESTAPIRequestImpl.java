/*
 * Presents a WebRequest made by a user as a UserPrincipalRESTAPIRequest; the constructor is
 * private, so wrap is the only way to build one.
 */
package zoho.internal.commons.file.startus.restapi.request;

import com.zoho.commons.file.stratus.restapi.request.UserPrincipalRESTAPIRequest;
import com.zoho.zos.sdk.application.rest.WebRequest;
import com.zoho.zos.sdk.application.rest.principal.UserPrincipal;

public class UserPrincipalRESTAPIRequestImpl extends RESTAPIRequestImpl implements UserPrincipalRESTAPIRequest
{
	private UserPrincipalRESTAPIRequestImpl(WebRequest webRequest)
	{
		super(webRequest);
	}

	public static UserPrincipalRESTAPIRequest wrap(WebRequest webRequest)
	{
		return new UserPrincipalRESTAPIRequestImpl(webRequest);
	}

	@Override
	public String getUserId()
	{
		// The cast holds only when the principal is a UserPrincipal; wrap never checks, so any
		// other principal fails here with ClassCastException.
		return ((UserPrincipal) webRequest.getPrincipal()).userId();
	}
}
