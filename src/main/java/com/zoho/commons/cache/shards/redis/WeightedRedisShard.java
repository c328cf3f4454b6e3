/*
 * Adds a weight to a Redis shard, for dividing keys.
 */
package com.zoho.commons.cache.shards.redis;

/**
 * A shard that takes a share of its category's keys in proportion to its weight.
 */
public interface WeightedRedisShard extends RedisShard {
    int getWeight();
}
