/*
 * Hashes each key to a slot; getShards lists every shard once, while the slot array may repeat
 * shards for subclasses.
 */
package zoho.internal.commons.cache.shards.redis;

import com.google.common.hash.Hashing;
import com.zoho.commons.cache.shards.redis.RedisCategory;
import com.zoho.commons.cache.shards.redis.RedisShard;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * A key lives on the slot that a stable hash of the key picks; each shard fills one slot here.
 */
public class ShardedRedisCategoryImpl implements RedisCategory {
    private final List<RedisShard> shards;
    private final RedisShard[] slots;

    public ShardedRedisCategoryImpl(RedisShard... shards) {
        this(shards, shards);
    }

    protected ShardedRedisCategoryImpl(RedisShard[] shards, RedisShard[] slots) {
        this.shards = List.of(shards);
        this.slots = slots;
    }

    @Override
    public List<RedisShard> getShards() {
        return shards;
    }

    @Override
    public RedisShard getShard(String key) {
        // murmur3 over the UTF-8 key gives the same hash in every JVM, and floorMod keeps the
        // index non-negative, e.g. a hash of -7 over 3 slots gives index 2. Changing the slot
        // count moves most keys to other shards.
        return slots[Math.floorMod(Hashing.murmur3_32_fixed().hashString(key, StandardCharsets.UTF_8).asInt(), slots.length)];
    }
}
