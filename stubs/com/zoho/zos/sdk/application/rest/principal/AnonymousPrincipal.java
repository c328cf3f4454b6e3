/* Stand-in for the object storage host's principal of a request that carries no credentials (outside code, not served by any registry). */
package com.zoho.zos.sdk.application.rest.principal;

public record AnonymousPrincipal() implements Principal
{
	@Override
	public PrincipalType getType()
	{
		return PrincipalType.ANONYMOUS;
	}
}
