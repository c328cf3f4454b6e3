/*
 * Raised when a field definition is missing its name or its data type.
 */
package com.zoho.commons.logquery.exception;

public class LQFieldException extends LQException {

	public LQFieldException(String message) {
		super(message);
	}
}
