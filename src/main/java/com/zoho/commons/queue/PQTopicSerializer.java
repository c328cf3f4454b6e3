/*
 * Builds one TextSerializer for the key class and one for the value class. Both are fixed at
 * construction and returned by the getters.
 */
package com.zoho.commons.queue;

import com.zoho.commons.queue.exception.ZCLQueueException;

import java.nio.charset.StandardCharsets;

/**
 * The serializers of a topic's configured key and value classes. Each writes an object as the UTF-8
 * text of its toString and reads it back through the class's constructor that takes that text, as
 * String, the number classes and org.json's JSONObject and JSONArray have.
 */
public class PQTopicSerializer<K, V> {

    private final Serializer<K> keySerializer;
    private final Serializer<V> valueSerializer;

    public PQTopicSerializer(Class<K> keyClass, Class<V> valueClass) {
        this.keySerializer = new TextSerializer<>(keyClass);
        this.valueSerializer = new TextSerializer<>(valueClass);
    }

    public Serializer<K> getKeySerializer() {
        return keySerializer;
    }

    public Serializer<V> getValueSerializer() {
        return valueSerializer;
    }

    private static class TextSerializer<T> implements Serializer<T> {

        private final Class<T> type;

        TextSerializer(Class<T> type) {
            this.type = type;
        }

        @Override
        public byte[] serialize(T data) {
            // Null stays null; otherwise toString is written as UTF-8, so the Integer 12 becomes
            // the bytes of "12".
            return data == null ? null : data.toString().getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public T deserialize(byte[] data) throws ZCLQueueException {
            try {
                // The public String constructor is looked up by reflection on every call. For
                // example, the bytes of "12" read as Integer become new Integer("12").
                return data == null ? null : type.getConstructor(String.class).newInstance(new String(data, StandardCharsets.UTF_8));
            } catch (ReflectiveOperationException e) {
                // Every reflective failure becomes CANNOT_DESERIALIZE_MESSAGE with the cause
                // attached. That covers a class without a public String constructor and a
                // constructor that throws on the text, such as Integer given "x".
                throw new ZCLQueueException(ZCLQueueException.QueueErrorCode.CANNOT_DESERIALIZE_MESSAGE, "[ZCL-Queue] Cannot read a " + type.getName() + " from its text", e);
            }
        }
    }
}
