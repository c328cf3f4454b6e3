/* Stand-in for the object storage host's kinds of principal (outside code, not served by any registry). */
package com.zoho.zos.sdk.application.rest.principal;

public enum PrincipalType
{
	ANONYMOUS, SIGNED_URL, USER, ZSERVICE
}
