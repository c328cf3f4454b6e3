/* Stand-in for the object storage SDK's zip request (outside code, not served by any registry). */
package com.zoho.zos.commons.entity.object;

import org.json.JSONObject;

public record ZipObjectsPayload(JSONObject payload, ZipObjectsHandler objectHandler, String continuationToken)
{
	public static class Builder
	{
		private final JSONObject payload;
		private ZipObjectsHandler objectHandler;
		private String continuationToken;

		public Builder(JSONObject payload)
		{
			this.payload = payload;
		}

		public Builder withObjectHandler(ZipObjectsHandler objectHandler)
		{
			this.objectHandler = objectHandler;
			return this;
		}

		public Builder setContinuationToken(String continuationToken)
		{
			this.continuationToken = continuationToken;
			return this;
		}

		public ZipObjectsPayload build()
		{
			return new ZipObjectsPayload(payload, objectHandler, continuationToken);
		}
	}
}
