/* Stand-in for the object storage host's REST request (outside code, not served by any registry): who asks to do what on which resource. */
package com.zoho.zos.sdk.application.rest;

import com.zoho.zos.sdk.application.rest.principal.Principal;
import com.zoho.zos.sdk.application.rest.resources.Resource;

import java.util.List;
import java.util.Map;

public class WebRequest
{
	private final String dataspace;
	private final Principal principal;
	private final Resource resource;
	private final OperationType operationType;
	private final Map<String, List<String>> headers;
	private final String requestId;
	private final String extraParameter;
	private final boolean overwrite;

	public WebRequest(String dataspace, Principal principal, Resource resource, OperationType operationType, Map<String, List<String>> headers, String requestId,
			String extraParameter, boolean overwrite)
	{
		this.dataspace = dataspace;
		this.principal = principal;
		this.resource = resource;
		this.operationType = operationType;
		this.headers = headers;
		this.requestId = requestId;
		this.extraParameter = extraParameter;
		this.overwrite = overwrite;
	}

	public String getDataspace()
	{
		return dataspace;
	}

	public Principal getPrincipal()
	{
		return principal;
	}

	public Resource getResource()
	{
		return resource;
	}

	public OperationType getOperationType()
	{
		return operationType;
	}

	public Map<String, List<String>> getHeaders()
	{
		return headers;
	}

	public String getRequestId()
	{
		return requestId;
	}

	public String getExtraParameter()
	{
		return extraParameter;
	}

	public boolean isOverwrite()
	{
		return overwrite;
	}
}
