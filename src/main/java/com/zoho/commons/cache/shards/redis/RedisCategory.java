/*
 * A Redis category that lists its shards and maps each key to one of them, for callers that read
 * or write by key.
 */
package com.zoho.commons.cache.shards.redis;

import com.zoho.commons.cache.shards.Category;

import java.util.List;

public interface RedisCategory extends Category {
    /**
     * Every shard of the category, each once.
     */
    List<RedisShard> getShards();

    /**
     * The shard the key lives on; the same key always gives the same shard.
     */
    RedisShard getShard(String key);
}
