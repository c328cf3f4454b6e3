/*
 * Implemented by PQTopicSerializer's text serializer; either direction may fail with
 * ZCLQueueException.
 */
package com.zoho.commons.queue;

import com.zoho.commons.queue.exception.ZCLQueueException;

/**
 * Turns a topic's keys or values into the bytes the broker holds, and back. Null stays null.
 */
public interface Serializer<T> {

    byte[] serialize(T data) throws ZCLQueueException;

    T deserialize(byte[] data) throws ZCLQueueException;
}
