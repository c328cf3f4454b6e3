/* Stand-in for the object storage SDK's request to delete a bucket's CORS configuration (outside code, not served by any registry). */
package com.zoho.zos.sdk.application.request;

public record DeleteBucketCorsParams(String bucketName)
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

		public DeleteBucketCorsParams build()
		{
			return new DeleteBucketCorsParams(bucketName);
		}
	}
}
