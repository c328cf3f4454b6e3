/*
 * Stand-in for the object storage SDK's zip summary (outside code, not served by any registry): the
 * keys zipped, and the token to go on from when the zip stopped short of the rest (else null).
 */
package com.zoho.zos.commons.entity.object;

import java.util.List;

public record ZipMultipleObjectsSummary(List<String> zippedObjectKeys, String continuationToken)
{
}
