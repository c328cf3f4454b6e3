/* Stand-in for the object storage host's bucket resource (outside code, not served by any registry). */
package com.zoho.zos.sdk.application.rest.resources;

public record BucketResource(String bucketName) implements Resource
{
}
