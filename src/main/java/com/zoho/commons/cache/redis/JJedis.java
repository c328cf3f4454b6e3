/*
 * Connects to a shard's Redis server and switches to the shard's db inside the constructor, so
 * every command the caller sends goes to that db.
 */
package com.zoho.commons.cache.redis;

import com.zoho.commons.cache.shards.redis.RedisShard;
import com.zoho.commons.util.ZCLProperties;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;

/**
 * A connection to a shard's Redis cluster, bound to the shard's db. The setting
 * "redis.cluster.&lt;cluster name&gt;" gives the cluster's host:port. The caller closes it.
 */
public class JJedis extends Jedis {
    public JJedis(RedisShard shard) {
        super(HostAndPort.from(ZCLProperties.getString("redis.cluster." + shard.getClusterName())));
        select(shard.getDb());
    }
}
