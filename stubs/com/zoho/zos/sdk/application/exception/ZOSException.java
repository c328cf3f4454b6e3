/* Stand-in for the object storage SDK's error (outside code, not served by any registry): what failed, as an error code. */
package com.zoho.zos.sdk.application.exception;

public class ZOSException extends Exception
{
	public enum ErrorCode
	{
		BUCKET_NOT_FOUND, BUCKET_ALREADY_EXISTS, KEY_NOT_FOUND, KEY_ALREADY_EXISTS, CORS_NOT_FOUND, CONTAINER_NOT_FOUND, CONTAINER_ALREADY_EXISTS,
		ELEMENT_NOT_FOUND, ELEMENT_ALREADY_EXISTS
	}

	private final ErrorCode errorCode;

	public ZOSException(ErrorCode errorCode, String message)
	{
		super(errorCode + " :: " + message);
		this.errorCode = errorCode;
	}

	public ErrorCode getErrorCode()
	{
		return errorCode;
	}
}
