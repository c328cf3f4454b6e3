/* Stand-in for the object storage host's object resource (outside code, not served by any registry). */
package com.zoho.zos.sdk.application.rest.resources;

public record ObjectResource(String bucketName, String key) implements Resource
{
}
