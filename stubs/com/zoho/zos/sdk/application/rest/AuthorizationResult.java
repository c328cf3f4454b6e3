/* Stand-in for the object storage host's authorization result (outside code, not served by any registry): the verdict, and why a request is denied. */
package com.zoho.zos.sdk.application.rest;

public class AuthorizationResult
{
	private final ResultType resultType;
	private final String errorMessage;

	protected AuthorizationResult(Builder builder)
	{
		this.resultType = builder.resultType;
		this.errorMessage = builder.errorMessage;
	}

	public static Builder builder()
	{
		return new Builder();
	}

	public ResultType getResultType()
	{
		return resultType;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public static class Builder
	{
		private ResultType resultType;
		private String errorMessage;

		public Builder withResultType(ResultType resultType)
		{
			this.resultType = resultType;
			return this;
		}

		public Builder withErrorMessage(String errorMessage)
		{
			this.errorMessage = errorMessage;
			return this;
		}

		public AuthorizationResult build()
		{
			return new AuthorizationResult(this);
		}
	}
}
