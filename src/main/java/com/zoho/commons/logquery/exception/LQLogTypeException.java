/*
 * A log type failure that may carry the service's numeric error code. LogTypeCreatorImpl sets that
 * code when the service rejects a create or an update.
 */
package com.zoho.commons.logquery.exception;

public class LQLogTypeException extends LQException {

	/**
	 * Boxed, so that null can mean no code was given.
	 */
	private final Integer errorCode;

	public LQLogTypeException(String message) {
		super(message);
		this.errorCode = null;
	}

	public LQLogTypeException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	/** The service's ErrorCode, or null when the failure did not come with one. */
	public Integer getErrorCode() {
		return errorCode;
	}
}
