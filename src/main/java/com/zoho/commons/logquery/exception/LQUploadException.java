/*
 * A failure while uploading logs, optionally with an underlying cause.
 */
package com.zoho.commons.logquery.exception;

public class LQUploadException extends LQException {

	public LQUploadException(String message) {
		super(message);
	}

	public LQUploadException(String message, Throwable cause) {
		super(message, cause);
	}
}
