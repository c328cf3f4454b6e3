/* Stand-in for the object storage host's principal of a calling service (outside code, not served by any registry). */
package com.zoho.zos.sdk.application.rest.principal;

public record ZServicePrincipal(String serviceName) implements Principal
{
	@Override
	public PrincipalType getType()
	{
		return PrincipalType.ZSERVICE;
	}
}
