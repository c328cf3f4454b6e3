/*
 * Shard that also carries a weight, fixed at construction, which the weighted category uses as the
 * number of slots it fills.
 */
package zoho.internal.commons.cache.shards.redis;

import com.zoho.commons.cache.shards.redis.WeightedRedisShard;

public class WeightedRedisShardImpl extends RedisShardImpl implements WeightedRedisShard {
    private final int weight;

    public WeightedRedisShardImpl(String clusterName, int db, int weight) {
        super(clusterName, db);
        this.weight = weight;
    }

    @Override
    public int getWeight() {
        return weight;
    }
}
