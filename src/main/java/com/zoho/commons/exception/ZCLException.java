/*
 * The library's unchecked error, built from a message or a cause.
 */
package com.zoho.commons.exception;

public class ZCLException extends RuntimeException
{
	public ZCLException(String message)
	{
		super(message);
	}

	public ZCLException(Throwable cause)
	{
		super(cause);
	}
}
