/* Stand-in for the object storage host's container resource (outside code, not served by any registry). */
package com.zoho.zos.sdk.application.rest.resources;

public record ContainerResource(String bucketName, String containerName) implements Resource
{
}
