/*
 * Immutable cluster name and db number for one shard; equals is not overridden, so shards compare
 * by identity in maps.
 */
package zoho.internal.commons.cache.shards.redis;

import com.zoho.commons.cache.shards.redis.RedisShard;

public class RedisShardImpl implements RedisShard {
    private final String clusterName;
    private final int db;

    public RedisShardImpl(String clusterName, int db) {
        this.clusterName = clusterName;
        this.db = db;
    }

    @Override
    public String getClusterName() {
        return clusterName;
    }

    @Override
    public int getDb() {
        return db;
    }
}
