/*
 * Rejects a null argument with a message naming it, for example "id should not be null".
 */
package com.zoho.commons.exception;

public class NullArgumentException extends IllegalArgumentException
{
	public NullArgumentException(String argName)
	{
		super((argName != null) ? (argName + " should not be null") : "null argument should not be used");
	}
	
	public NullArgumentException()
	{
		this(null);
	}
}
