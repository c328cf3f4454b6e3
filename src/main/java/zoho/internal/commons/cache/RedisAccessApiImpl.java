/*
 * Redis access spread over the shards of a category: each name-based overload looks the category
 * up and delegates, every key is mapped to a shard by the category's getShard, and each batch
 * groups its keys by shard so that one connection and one round trip serve each shard. Connections
 * opened here are closed by try-with-resources; only connectToRedisShardCategory hands one back
 * open.
 */
package zoho.internal.commons.cache;

import com.zoho.commons.cache.RedisAccessApi;
import com.zoho.commons.cache.redis.JJedis;
import com.zoho.commons.cache.redis.RedisKey;
import com.zoho.commons.cache.shards.ShardsHandler;
import com.zoho.commons.cache.shards.redis.RedisCategory;
import com.zoho.commons.cache.shards.redis.RedisShard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import redis.clients.jedis.params.SetParams;
import redis.clients.jedis.util.SafeEncoder;
import zoho.duk.tuple.Pair;

/**
 * Every operation runs on the shard that the category picks for each key: a key always on the
 * same shard, a new connection to it for each call.
 */
public class RedisAccessApiImpl extends RedisAccessApi {

    private static RedisCategory getCategory(String shardCategoryName) {
        // The cast throws ClassCastException when the named category is not a RedisCategory.
        return (RedisCategory) ShardsHandler.getCategory(shardCategoryName);
    }

    @Override
    public JJedis connectToRedisShardCategory(String shardCategoryName, String redisKey) {
        return connectToRedisShardCategory(getCategory(shardCategoryName), redisKey);
    }

    @Override
    public JJedis connectToRedisShardCategory(String shardCategoryName, RedisKey redisKey) {
        return connectToRedisShardCategory(getCategory(shardCategoryName), redisKey.getKey());
    }

    @Override
    public JJedis connectToRedisShardCategory(RedisCategory shardCategory, String redisKey) {
        // The connection is returned open; the caller must close it.
        return new JJedis(shardCategory.getShard(redisKey));
    }

    @Override
    public JJedis connectToRedisShardCategory(RedisCategory shardCategory, RedisKey redisKey) {
        return connectToRedisShardCategory(shardCategory, redisKey.getKey());
    }

    @Override
    public void setMulti(String shardCategoryName, Iterator<Pair<RedisKey, byte[]>> keyValues) {
        setMulti(getCategory(shardCategoryName), keyValues);
    }

    /**
     * One MSET a shard, of the keys that live on it.
     */
    @Override
    public void setMulti(RedisCategory shardCategory, Iterator<Pair<RedisKey, byte[]>> keyValues) {
        Map<RedisShard, List<byte[]>> keyValuesByShard = new HashMap<>();
        keyValues.forEachRemaining(keyValue -> {
            // getShard is asked per key, e.g. keys a and c on shard 1 and b on shard 2 give two
            // lists and two MSETs.
            List<byte[]> shardKeyValues = keyValuesByShard.computeIfAbsent(shardCategory.getShard(keyValue.getLeft().getKey()), shard -> new ArrayList<>());
            // Keys and values alternate in one flat list per shard, the layout MSET takes: key1,
            // value1, key2, value2; the key goes in as UTF-8 bytes.
            shardKeyValues.add(SafeEncoder.encode(keyValue.getLeft().getKey()));
            shardKeyValues.add(keyValue.getRight());
        });
        // Shards are written one after another, so a failure part-way leaves earlier shards
        // written and later ones not; an empty iterator sends nothing.
        keyValuesByShard.forEach((shard, shardKeyValues) -> {
            try(JJedis jedis = new JJedis(shard)) {
                jedis.mset(shardKeyValues.toArray(new byte[0][]));
            }
        });
    }

    @Override
    public Iterator<Pair<RedisKey, byte[]>> getMulti(String shardCategoryName, Iterator<RedisKey> keys) {
        return getMulti(getCategory(shardCategoryName), keys);
    }

    /**
     * One MGET a shard; the pairs come shard by shard, a missing key paired with null.
     */
    @Override
    public Iterator<Pair<RedisKey, byte[]>> getMulti(RedisCategory shardCategory, Iterator<RedisKey> keys) {
        Map<RedisShard, List<RedisKey>> keysByShard = new HashMap<>();
        // Within a shard, keys keep their input order, which the MGET reply is matched against by
        // index.
        keys.forEachRemaining(key -> keysByShard.computeIfAbsent(shardCategory.getShard(key.getKey()), shard -> new ArrayList<>()).add(key));
        List<Pair<RedisKey, byte[]>> keyValues = new ArrayList<>();
        // HashMap order decides which shard's pairs come first, so the output order can differ
        // from the input order across shards.
        keysByShard.forEach((shard, shardKeys) -> {
            try(JJedis jedis = new JJedis(shard)) {
                // MGET answers in request order with null for absent keys, so values.get(i)
                // belongs to shardKeys.get(i).
                List<byte[]> values = jedis.mget(shardKeys.stream().map(key -> SafeEncoder.encode(key.getKey())).toArray(byte[][]::new));
                for(int i = 0; i < shardKeys.size(); i++) {
                    keyValues.add(new Pair<>(shardKeys.get(i), values.get(i)));
                }
            }
        });
        return keyValues.iterator();
    }

    @Override
    public String computeIfAbsent(String shardCategoryName, String redisKey, Function<Supplier<JJedis>, String> mapper) {
        return computeIfAbsent(getCategory(shardCategoryName), redisKey, mapper);
    }

    /**
     * The mapper runs only when the key holds no value, and its value is stored unless null. The
     * connection it is given is the key's own, closed after the call: the mapper leaves it open.
     */
    @Override
    public String computeIfAbsent(RedisCategory shardCategory, String redisKey, Function<Supplier<JJedis>, String> mapper) {
        try(JJedis jedis = connectToRedisShardCategory(shardCategory, redisKey)) {
            String value = jedis.get(redisKey);
            if(value == null) {
                // A mapper that throws leaves the key unset, and its exception passes out after
                // the connection closes.
                value = mapper.apply(() -> jedis);
                // stored only if still absent: when another caller stored first, its value is given
                if(value != null && jedis.set(redisKey, value, SetParams.setParams().nx()) == null) {
                    // Re-read after losing the NX race; this gives null if the winner's key has
                    // since been removed or expired.
                    value = jedis.get(redisKey);
                }
            }
            return value;
        }
    }

    @Override
    public String computeIfAbsent(String shardCategoryName, RedisKey redisKey, Function<Supplier<JJedis>, String> mapper) {
        return computeIfAbsent(getCategory(shardCategoryName), redisKey.getKey(), mapper);
    }

    @Override
    public String computeIfAbsent(RedisCategory shardCategory, RedisKey redisKey, Function<Supplier<JJedis>, String> mapper) {
        return computeIfAbsent(shardCategory, redisKey.getKey(), mapper);
    }

    @Override
    public Iterator<Pair<RedisShard, Long>> getDbSizeStat(RedisCategory shardCategory) {
        List<Pair<RedisShard, Long>> dbSizes = new ArrayList<>();
        // One DBSIZE per shard, in getShards order, each on its own connection.
        for(RedisShard shard : shardCategory.getShards()) {
            try(JJedis jedis = new JJedis(shard)) {
                dbSizes.add(new Pair<>(shard, jedis.dbSize()));
            }
        }
        return dbSizes.iterator();
    }
}
