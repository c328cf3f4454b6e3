/* Stand-in for the object storage host's resource of a zip of objects (outside code, not served by any registry). */
package com.zoho.zos.sdk.application.rest.resources;

import java.util.List;

public record ZipObjectsResource(String bucketName, List<String> keys) implements Resource
{
}
