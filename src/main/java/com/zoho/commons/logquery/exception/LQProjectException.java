/*
 * Raised when a project action fails, either at the service or while saving the project locally.
 */
package com.zoho.commons.logquery.exception;

public class LQProjectException extends LQException {

	public LQProjectException(String message) {
		super(message);
	}

	public LQProjectException(Throwable cause) {
		super(cause);
	}
}
