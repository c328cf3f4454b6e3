/*
 * Unchecked queue error that carries a QueueErrorCode, which callers read through getErrorCode.
 */
package com.zoho.commons.queue.exception;

/**
 * A queue setup or broker failure that the caller is not expected to handle. The message reads
 * "<CODE> message".
 */
public class ZCLQueueRuntimeException extends RuntimeException
{
	private final QueueErrorCode errorCode;

	public ZCLQueueRuntimeException(QueueErrorCode errorCode, String errorMessage)
	{
		// Delegates with no cause.
		this(errorCode, errorMessage, null);
	}

	public ZCLQueueRuntimeException(QueueErrorCode errorCode, String errorMessage, Throwable e)
	{
		// The code prefixes the message, so INVALID_QUEUE_CONFIG_PROVIDED with "bad" reads
		// "<INVALID_QUEUE_CONFIG_PROVIDED> bad".
		super("<" + errorCode + "> " + errorMessage, e);
		this.errorCode = errorCode;
	}

	public QueueErrorCode getErrorCode() {
		return errorCode;
	}

	public enum QueueErrorCode
	{
		INVALID_QUEUE_CONFIG_PROVIDED,
		INVALID_PROCESSOR_CLASS_CONFIGURED,
		TOPIC_ALREADY_EXISTS,
		CANNOT_INITIALIZE_PRODUCER,
		CANNOT_INITIALIZE_CONSUMER,
		CANNOT_COMMIT_OFFSETS,
		PERMISSION_ERROR_IN_ZQUEUE
	}
}
