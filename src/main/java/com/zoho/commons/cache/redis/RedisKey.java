/*
 * Wraps a key string, fixed at construction, so it can be passed as a typed value.
 */
package com.zoho.commons.cache.redis;

/**
 * A Redis key; its shard is the one its key string picks.
 */
public class RedisKey {
    private final String key;

    public RedisKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
