/* Stand-in for the object storage host's resource of an element of a container (outside code, not served by any registry). */
package com.zoho.zos.sdk.application.rest.resources;

public record ElementResource(String bucketName, String containerName, String elementName) implements Resource
{
}
