/* Stand-in for the object storage host's authorization verdict (outside code, not served by any registry). */
package com.zoho.zos.sdk.application.rest;

public enum ResultType
{
	ALLOW, DENY
}
