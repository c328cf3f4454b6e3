/* Stand-in for the object storage SDK's CORS rule (outside code, not served by any registry): the origins allowed, and the methods they may use. */
package com.zoho.zos.sdk.application.pojo.cors;

import java.util.List;

public record CorsRule(List<String> allowedOrigins, List<String> allowedMethods)
{
}
