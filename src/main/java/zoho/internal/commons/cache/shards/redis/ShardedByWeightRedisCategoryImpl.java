/*
 * Repeats each shard by its weight in the slot array, e.g. weights A=2 and B=1 give slots A, A, B,
 * so A takes about two thirds of the keys.
 */
package zoho.internal.commons.cache.shards.redis;

import com.zoho.commons.cache.shards.redis.RedisShard;
import com.zoho.commons.cache.shards.redis.WeightedRedisShard;

import java.util.Arrays;
import java.util.Collections;

/**
 * Each shard fills as many slots as its weight, so it takes that share of the keys.
 */
public class ShardedByWeightRedisCategoryImpl extends ShardedRedisCategoryImpl {
    public ShardedByWeightRedisCategoryImpl(WeightedRedisShard[] shards) {
        super(shards, Arrays.stream(shards).flatMap(shard -> Collections.nCopies(shard.getWeight(), shard).stream()).toArray(RedisShard[]::new));
    }
}
