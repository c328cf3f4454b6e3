/* Stand-in for the object storage SDK's request to replace a bucket's CORS rules (outside code, not served by any registry). */
package com.zoho.zos.sdk.application.request;

import com.zoho.zos.sdk.application.pojo.cors.CorsRule;

import java.util.ArrayList;
import java.util.List;

public record UpdateBucketCorsParams(String bucketName, List<CorsRule> rules)
{
	public static Builder builder()
	{
		return new Builder();
	}

	public static class Builder
	{
		private String bucketName;
		private final List<CorsRule> rules = new ArrayList<>();

		public Builder bucketName(String bucketName)
		{
			this.bucketName = bucketName;
			return this;
		}

		public Builder addRules(CorsRule rule)
		{
			rules.add(rule);
			return this;
		}

		public UpdateBucketCorsParams build()
		{
			return new UpdateBucketCorsParams(bucketName, List.copyOf(rules));
		}
	}
}
