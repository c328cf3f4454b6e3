/* Stand-in for the object storage SDK's CORS configuration of a bucket (outside code, not served by any registry). */
package com.zoho.zos.sdk.application.pojo.cors;

import java.util.List;

public record CORSConfiguration(List<CorsRule> corsRules)
{
}
