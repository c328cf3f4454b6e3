/*
 * The base checked exception for log-query failures. Its subclasses mark the area that failed: a
 * field, a log type, a project or an upload.
 */
package com.zoho.commons.logquery.exception;

public class LQException extends Exception {

	public LQException(String message) {
		super(message);
	}

	public LQException(String message, Throwable cause) {
		super(message, cause);
	}

	public LQException(Throwable cause) {
		super(cause);
	}
}
