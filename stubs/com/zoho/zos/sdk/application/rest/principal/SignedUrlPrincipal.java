/* Stand-in for the object storage host's principal of a signed-URL request: who signed the URL (outside code, not served by any registry). */
package com.zoho.zos.sdk.application.rest.principal;

public record SignedUrlPrincipal(String signedPrincipalName, PrincipalType signedPrincipalType) implements Principal
{
	@Override
	public PrincipalType getType()
	{
		return PrincipalType.SIGNED_URL;
	}
}
