/*
 * Wraps a queue error code, a message and optional key/value details in a checked exception. Each
 * constructor builds its message through buildExceptionMessage, so the code and any details appear
 * in getMessage(). The two constructors without a map leave errorInfo null, so callers of
 * getErrorInfo() must handle null.
 */
package com.zoho.commons.queue.exception;

import java.util.Map;

public class ZCLQueueException extends Exception
{
	private final QueueErrorCode errorCode;
	/**
	 * Stays null when built without a map; the caller's map is stored by reference, so later
	 * changes to it show up here but not in the already-built message.
	 */
	private Map<String,Object>errorInfo;

	public ZCLQueueException(QueueErrorCode errorCode, String errorMessage)
	{
		super(buildExceptionMessage(errorCode, errorMessage, null));
		this.errorCode = errorCode;
	}

	public ZCLQueueException(QueueErrorCode errorCode, String errorMessage, Throwable e)
	{
		super(buildExceptionMessage(errorCode, errorMessage, null), e);
		this.errorCode = errorCode;
	}

	public ZCLQueueException(QueueErrorCode errorCode, String errorMessage, Map<String, Object> errorInfo)
	{
		super(buildExceptionMessage(errorCode, errorMessage, errorInfo));
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
	}

	public ZCLQueueException(QueueErrorCode errorCode, String errorMessage, Map<String, Object> errorInfo, Throwable e)
	{
		super(buildExceptionMessage(errorCode, errorMessage, errorInfo), e);
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
	}

	public QueueErrorCode getErrorCode() {
		return errorCode;
	}

	public Map<String, Object> getErrorInfo() {
		return errorInfo;
	}

	public enum QueueErrorCode
	{
		CANNOT_INITIALIZE_PRODUCER,
		CANNOT_BORROW_PRODUCER,
		CANNOT_SUBMIT_TASK_IN_EXECUTOR,
		CANNOT_INITIALIZE_CONSUMER,
		APPLICATION_SPECIFIC_ERROR,
		CANNOT_SERIALIZE_MESSAGE,
		CANNOT_DESERIALIZE_MESSAGE,
		CANNOT_CONSTRUCT_BEAN,
		FALLBACK_ERROR, 
		CANNOT_PROCESS_MESSAGE_DUE_TO_TXN_TIMEOUT, INVALID_TXN_TIMEOUT_VALUE
	}

	/**
	 * Yields "<CODE> message" and appends the map's toString only when it is non-null and
	 * non-empty; e.g. FALLBACK_ERROR, "x", {TOPIC=t} gives "<FALLBACK_ERROR> x {TOPIC=t}". A null
	 * code or message is printed as "null".
	 */
	private static String buildExceptionMessage(QueueErrorCode errorCode, String errorMessage, Map<String,Object>errorInfo) {
		StringBuilder messageBuilder = new StringBuilder();
		messageBuilder.append("<").append(errorCode).append(">");
		messageBuilder.append(" ").append(errorMessage);
		if(errorInfo!=null && !errorInfo.isEmpty()){
			messageBuilder.append(" ").append(errorInfo);
		}
		return messageBuilder.toString();
	}
}
