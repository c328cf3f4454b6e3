/*
 * Base for the request views: it holds a non-null web request and answers each common getter by
 * reading it, so values reflect the web request at call time.
 */
package zoho.internal.commons.file.startus.restapi.request;

import com.zoho.commons.file.stratus.restapi.request.RESTAPIRequest;
import com.zoho.zos.sdk.application.rest.OperationType;
import com.zoho.zos.sdk.application.rest.WebRequest;
import com.zoho.zos.sdk.application.rest.principal.PrincipalType;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Answers the getters every request has from the wrapped web request.
 */
abstract class RESTAPIRequestImpl implements RESTAPIRequest
{
	/**
	 * Package-visible so subclasses can read principal details of their own type.
	 */
	final WebRequest webRequest;

	RESTAPIRequestImpl(WebRequest webRequest)
	{
		this.webRequest = Objects.requireNonNull(webRequest);
	}

	@Override
	public Map<String, List<String>> getHeaders()
	{
		return webRequest.getHeaders();
	}

	@Override
	public String getExtraParam()
	{
		return webRequest.getExtraParameter();
	}

	@Override
	public String getRequestId()
	{
		return webRequest.getRequestId();
	}

	@Override
	public String getDataspaceName()
	{
		return webRequest.getDataspace();
	}

	@Override
	public boolean isOverwriteRequested()
	{
		// Reports what the web request asked for, not whether anything was overwritten.
		return webRequest.isOverwrite();
	}

	@Override
	public OperationType getOperationType()
	{
		return webRequest.getOperationType();
	}

	@Override
	public PrincipalType getPrincipalType()
	{
		return webRequest.getPrincipal().getType();
	}
}
