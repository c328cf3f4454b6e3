/*
 * Sends one batch of records; LogSenderFactory picks the implementation by upload type.
 */
package com.zoho.commons.logquery.internal.sender;

import com.zoho.commons.logquery.exception.LQException;

public interface LogSender {

	void send(LogSenderResource resource) throws LQException;
}
