/*
 * Request view for signed-URL calls: besides the common getters it reads the signer's name and
 * type from the principal, which it casts to SignedUrlPrincipal.
 */
package zoho.internal.commons.file.startus.restapi.request;

import com.zoho.commons.file.stratus.restapi.request.SignedUrlPrincipalRESTAPIRequest;
import com.zoho.zos.sdk.application.rest.WebRequest;
import com.zoho.zos.sdk.application.rest.principal.PrincipalType;
import com.zoho.zos.sdk.application.rest.principal.SignedUrlPrincipal;

public class SignedUrlPrincipalRESTAPIRequestImpl extends RESTAPIRequestImpl implements SignedUrlPrincipalRESTAPIRequest
{
	private SignedUrlPrincipalRESTAPIRequestImpl(WebRequest webRequest)
	{
		super(webRequest);
	}

	public static SignedUrlPrincipalRESTAPIRequest wrap(WebRequest webRequest)
	{
		return new SignedUrlPrincipalRESTAPIRequestImpl(webRequest);
	}

	@Override
	public String getSignedPrincipalName()
	{
		// The cast throws ClassCastException when the wrapped request's principal is of another
		// type, so wrap suits only signed-URL requests.
		return ((SignedUrlPrincipal) webRequest.getPrincipal()).signedPrincipalName();
	}

	@Override
	public PrincipalType getSignedPrincipalType()
	{
		return ((SignedUrlPrincipal) webRequest.getPrincipal()).signedPrincipalType();
	}
}
