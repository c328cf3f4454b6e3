/* Stand-in for the object storage host's principal of a REST request (outside code, not served by any registry). */
package com.zoho.zos.sdk.application.rest.principal;

public interface Principal
{
	PrincipalType getType();
}
