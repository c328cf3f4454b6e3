/* Stand-in for the object storage host's principal of a signed-in user (outside code, not served by any registry). */
package com.zoho.zos.sdk.application.rest.principal;

public record UserPrincipal(String userId) implements Principal
{
	@Override
	public PrincipalType getType()
	{
		return PrincipalType.USER;
	}
}
