/* Stand-in for the object storage SDK's request to get a bucket's CORS configuration (outside code, not served by any registry). */
package com.zoho.zos.sdk.application.request;

public record GetBucketCorsParams(String bucketName)
{
	public static Builder builder()
	{
		return new Builder();
	}

	public static class Builder
	{
		private String bucketName;

		public Builder bucketName(String bucketName)
		{
			this.bucketName = bucketName;
			return this;
		}

		public GetBucketCorsParams build()
		{
			return new GetBucketCorsParams(bucketName);
		}
	}
}
