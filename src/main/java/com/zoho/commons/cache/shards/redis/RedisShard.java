/*
 * Names a shard by cluster and db number, the two values JJedis connects by.
 */
package com.zoho.commons.cache.shards.redis;

/**
 * One db of a Redis cluster, named as the setting "redis.cluster.&lt;cluster name&gt;" names it.
 */
public interface RedisShard {
    String getClusterName();

    int getDb();
}
