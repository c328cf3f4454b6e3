/*
 * Declares the entry point for Redis access as an abstract singleton. Callers get the shared
 * instance from getInstance, then open a JJedis connection for a shard category and key, move
 * batches of key-value pairs, compute values or read per-shard database sizes. Most operations
 * come in overloads that accept the category by name or as a RedisCategory, and the key as a
 * String or a RedisKey.
 */
package com.zoho.commons.cache;

import com.zoho.commons.Singleton;
import com.zoho.commons.SingletonEncapsulate;
import com.zoho.commons.cache.redis.JJedis;
import com.zoho.commons.cache.redis.RedisKey;
import com.zoho.commons.cache.shards.redis.RedisCategory;
import com.zoho.commons.cache.shards.redis.RedisShard;

import java.util.Iterator;
import java.util.function.Function;
import java.util.function.Supplier;

import zoho.duk.tuple.Pair;
import zoho.internal.commons.cache.RedisAccessApiImpl;

public abstract class RedisAccessApi implements Singleton {
    
    private static final SingletonEncapsulate<RedisAccessApi> INSTANCE = SingletonEncapsulate.newInstance();
    
    /**
     * Hands SingletonEncapsulate the RedisAccessApiImpl constructor as the factory used to
     * initialize the instance.
     */
    public static RedisAccessApi getInstance() {
        return INSTANCE.initializeIfNotAndGet(RedisAccessApiImpl::new);
    }
    
    public abstract JJedis connectToRedisShardCategory(String shardCategoryName, String redisKey);
    
    public abstract JJedis connectToRedisShardCategory(String shardCategoryName, RedisKey redisKey);
    
    public abstract JJedis connectToRedisShardCategory(RedisCategory shardCategory, String redisKey);
    
    public abstract JJedis connectToRedisShardCategory(RedisCategory shardCategory, RedisKey redisKey);
    
    /**
     * Batch values are raw byte arrays paired with their RedisKey and consumed from an iterator.
     */
    public abstract void setMulti(String shardCategoryName, Iterator<Pair<RedisKey, byte[]>> keyValues);
    
    public abstract void setMulti(RedisCategory shardCategory, Iterator<Pair<RedisKey, byte[]>> keyValues);
    
    public abstract Iterator<Pair<RedisKey, byte[]>> getMulti(String shardCategoryName, Iterator<RedisKey> keys);
    
    public abstract Iterator<Pair<RedisKey, byte[]>> getMulti(RedisCategory shardCategory, Iterator<RedisKey> keys);
    
    /**
     * The mapper is given a Supplier of JJedis rather than an open connection, and it must produce
     * a String.
     */
    public abstract String computeIfAbsent(String shardCategoryName, String redisKey, Function<Supplier<JJedis>, String> mapper);
    
    public abstract String computeIfAbsent(RedisCategory shardCategory, String redisKey, Function<Supplier<JJedis>, String> mapper);
    
    public abstract String computeIfAbsent(String shardCategoryName, RedisKey redisKey, Function<Supplier<JJedis>, String> mapper);
    
    public abstract String computeIfAbsent(RedisCategory shardCategory, RedisKey redisKey, Function<Supplier<JJedis>, String> mapper);
    
    /**
     * Pairs each RedisShard of the category with a Long database size.
     */
    public abstract Iterator<Pair<RedisShard, Long>> getDbSizeStat(RedisCategory shardCategory);
}
