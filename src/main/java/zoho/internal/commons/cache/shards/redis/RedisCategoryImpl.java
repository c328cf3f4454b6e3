/*
 * Single-slot category: floorMod of any hash by 1 is 0, so every key maps to the one shard.
 */
package zoho.internal.commons.cache.shards.redis;

import com.zoho.commons.cache.shards.redis.RedisShard;

/**
 * A category of one shard, which holds every key.
 */
public class RedisCategoryImpl extends ShardedRedisCategoryImpl {
    public RedisCategoryImpl(RedisShard shard) {
        super(shard);
    }
}
