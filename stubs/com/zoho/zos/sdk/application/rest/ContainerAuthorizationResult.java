/* Stand-in for the object storage host's authorization result of a container or element request (outside code, not served by any registry). */
package com.zoho.zos.sdk.application.rest;

public class ContainerAuthorizationResult extends AuthorizationResult
{
	private ContainerAuthorizationResult(Builder builder)
	{
		super(builder);
	}

	public static Builder builder()
	{
		return new Builder();
	}

	public static class Builder extends AuthorizationResult.Builder
	{
		@Override
		public Builder withResultType(ResultType resultType)
		{
			super.withResultType(resultType);
			return this;
		}

		@Override
		public Builder withErrorMessage(String errorMessage)
		{
			super.withErrorMessage(errorMessage);
			return this;
		}

		@Override
		public ContainerAuthorizationResult build()
		{
			return new ContainerAuthorizationResult(this);
		}
	}
}
