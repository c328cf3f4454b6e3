/*
 * Request view for calls with an anonymous principal; it adds only a static wrap factory, as the
 * private constructor blocks subclassing and direct creation.
 */
package zoho.internal.commons.file.startus.restapi.request;

import com.zoho.commons.file.stratus.restapi.request.AnonymousPrincipalRESTApiRequest;
import com.zoho.zos.sdk.application.rest.WebRequest;

public class AnonymousPrincipalRESTApiRequestImpl extends RESTAPIRequestImpl implements AnonymousPrincipalRESTApiRequest
{
	private AnonymousPrincipalRESTApiRequestImpl(WebRequest webRequest)
	{
		super(webRequest);
	}

	public static AnonymousPrincipalRESTApiRequest wrap(WebRequest webRequest)
	{
		return new AnonymousPrincipalRESTApiRequestImpl(webRequest);
	}
}
