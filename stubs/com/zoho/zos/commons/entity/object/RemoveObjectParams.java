/* Stand-in for the object storage SDK's remove request (outside code, not served by any registry). */
package com.zoho.zos.commons.entity.object;

public record RemoveObjectParams(String bucketName, String key, String version)
{
	public static Builder builder()
	{
		return new Builder();
	}

	public static class Builder
	{
		private String bucketName;
		private String key;
		private String version;

		public Builder setBucketName(String bucketName)
		{
			this.bucketName = bucketName;
			return this;
		}

		public Builder setKey(String key)
		{
			this.key = key;
			return this;
		}

		public Builder setVersion(String version)
		{
			this.version = version;
			return this;
		}

		public RemoveObjectParams build()
		{
			return new RemoveObjectParams(bucketName, key, version);
		}
	}
}
