/*
 * Hands out the LogSender for a project's upload type: either a shared lambda that posts a
 * LogSenderAsFile, or the ZQueueSender instance.
 */
package com.zoho.commons.logquery.internal.sender;

import com.zoho.commons.logquery.exception.LQException;
import com.zoho.commons.logquery.exception.LQUploadException;
import com.zoho.commons.logquery.internal.LQConstants;

import org.json.JSONObject;

public final class LogSenderFactory {

	/**
	 * Uploads a LogSenderAsFile to the service.
	 */
	private static final LogSender FILE_SENDER = resource -> {
		// The cast means FILE_SENDER takes only LogSenderAsFile resources; any other kind throws
		// ClassCastException.
		JSONObject response = LQHttpHandler.executePost((LogSenderAsFile) resource);
		// Any ErrorCode other than the upload success value fails the send, carrying the service's
		// Message text.
		if (!response.get("ErrorCode").equals(LQConstants.SuccessCode.UPLOAD.getValue())) {
			throw new LQUploadException((String) response.get("Message"));
		}
	};

	private LogSenderFactory() {
	}

	public static LogSender getInstance(LQConstants.ProjectUploadType uploadType) throws LQException {
		switch (uploadType) {
			case FILE:
				return FILE_SENDER;

			case ZQUEUE:
				return ZQueueSender.getInstance();

			default:
				throw new IllegalStateException();
		}
	}
}
