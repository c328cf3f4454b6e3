/*
 * Marks a shard category; StorageType lists its backing store, which is only Redis here.
 */
package com.zoho.commons.cache.shards;

/**
 * A named group of shards, as zcl-shards.properties declares it.
 */
public interface Category {
    enum StorageType {
        REDIS
    }
}
