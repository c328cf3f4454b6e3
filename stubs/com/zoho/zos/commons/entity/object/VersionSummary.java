/* Stand-in for the object storage SDK's summary of one version of a key (outside code, not served by any registry). */
package com.zoho.zos.commons.entity.object;

public record VersionSummary(String versionId, long contentLength)
{
}
