/*
 * Builds the shard categories at startup from every module's zcl-shards.properties and passes them
 * to ShardsHandler. load reads each file and picks out keys of the form category.storage.type
 * whose value is redis. loadRedisShards then reads each such category's .clusters list, and
 * constructRedisCategory turns that list into a single-shard, evenly sharded or weight-sharded
 * category. All files fill one shared map, so a category name may be defined only once across
 * modules.
 */
package com.zoho.commons.cache.shards;

import com.zoho.commons.cache.shards.redis.WeightedRedisShard;
import com.zoho.commons.exception.ZCLException;
import com.zoho.commons.util.CCommon;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import zoho.internal.commons.cache.shards.redis.RedisCategoryImpl;
import zoho.internal.commons.cache.shards.redis.RedisShardImpl;
import zoho.internal.commons.cache.shards.redis.ShardedByWeightRedisCategoryImpl;
import zoho.internal.commons.cache.shards.redis.ShardedRedisCategoryImpl;
import zoho.internal.commons.cache.shards.redis.WeightedRedisShardImpl;

public class ShardsInitializer {

    /**
     * Throws even when reached by reflection, so the class is used only through its static
     * methods.
     */
    private ShardsInitializer() {
        throw new IllegalStateException("Not to be initialized");
    }

    public static void initialize() throws Exception {
        Map<String, Category> shardsCategoryMap = new HashMap<>();
        for(File confFile: CCommon.getConfFileFromAllModules("zcl-shards.properties")) {
            load(confFile, shardsCategoryMap);
        }
        // ShardsHandler is initialized only when at least one Redis category was found.
        if(!shardsCategoryMap.isEmpty()) {
            ShardsHandler.initialize(shardsCategoryMap);
        }
    }

    private static void load(File shardConfFile, Map<String, Category> shardsCategoryMap) throws IOException {
        Properties shardProperties = CCommon.loadProperties(shardConfFile);
        // A file is loaded only when load.shards is absent or equals true ignoring case; any other
        // value skips the whole file.
        boolean isLoadShards = Boolean.parseBoolean(shardProperties.getProperty("load.shards", "true"));
        if(isLoadShards) {
            List<String> redisShardCategoryNames = new ArrayList<>();
            shardProperties.forEach((key, value) -> {
                // Splitting on a literal dot turns cache.storage.type into [cache, storage, type],
                // which gives the category cache; keys with more or fewer parts are ignored.
                final String[] keySplits = ((String) key).split("[.]");
                if(keySplits.length == 3 && keySplits[1].equals("storage") && keySplits[2].equals("type") && keySplits[0] != null && !keySplits[0].isBlank()) {
                    // valueOf throws IllegalArgumentException for a storage type that is not an
                    // enum constant, which fails the whole load.
                    if(Category.StorageType.valueOf(((String) value).toUpperCase()) == Category.StorageType.REDIS) {
                        redisShardCategoryNames.add(keySplits[0]);
                    }
                }
            });

            loadRedisShards(redisShardCategoryNames, shardProperties, shardsCategoryMap);
        }
    }

    private static void loadRedisShards(List<String> redisShardCategoryNames, Properties shardProperties, Map<String, Category> shardsCategoryMap) {
        redisShardCategoryNames.forEach(categoryName -> {
            // A category name repeated across files throws ZCLException here.
            if(shardsCategoryMap.containsKey(categoryName)) {
                throw new ZCLException("[ZCL-Shards] Category "+categoryName+" already defined");
            }

            String shardsCombined = shardProperties.getProperty(categoryName + ".clusters");
            String[] shards = shardsCombined.split(",");
            if(shards.length > 0) {
                shardsCategoryMap.put(categoryName, constructRedisCategory(shards));
            } else {
                throw new IllegalArgumentException("[ZCL-Shards] Cluster shards empty");
            }
        });
    }

    private static Category constructRedisCategory(String[] shards) {
        // A single host:db entry, for example default:3, becomes a plain category with one shard.
        if(shards.length == 1) {
            String[] clusterIpSplits = shards[0].split(":");
            String clusterIp = clusterIpSplits[0];
            int dbNum = Integer.parseInt(clusterIpSplits[1]);
            validateRedisClusterIpAndDb(clusterIp, dbNum);
            return new RedisCategoryImpl(new RedisShardImpl(clusterIp, dbNum));
        } else if(shards.length > 1) {
            // The layout is chosen from the first entry alone: a:1,b:2 gives an evenly sharded
            // category, while a:1:5,b:2:3 gives weighted shards of weight 5 and 3.
            String[] shardSplit = shards[0].split(":");
            if(shardSplit.length == 2) {
                return new ShardedRedisCategoryImpl(Arrays.stream(shards).map(clusterIpCombined -> {
                    String[] clusterIpSplits = clusterIpCombined.split(":");
                    String clusterIp = clusterIpSplits[0];
                    int dbNum = Integer.parseInt(clusterIpSplits[1]);
                    validateRedisClusterIpAndDb(clusterIp, dbNum);
                    return new RedisShardImpl(clusterIp, dbNum);
                }).toArray(RedisShardImpl[]::new));
            } else if(shardSplit.length == 3) {
                return new ShardedByWeightRedisCategoryImpl(Arrays.stream(shards).map(clusterIpCombined -> {
                    String[] clusterIpSplits = clusterIpCombined.split(":");
                    String clusterIp = clusterIpSplits[0];
                    int dbNum = Integer.parseInt(clusterIpSplits[1]);
                    validateRedisClusterIpAndDb(clusterIp, dbNum);
                    int weight = Integer.parseInt(clusterIpSplits[2]);
                    return new WeightedRedisShardImpl(clusterIp, dbNum, weight);
                }).toArray(WeightedRedisShard[]::new));
            }
        }
        // Reached when a multi-shard list starts with an entry that has neither two nor three
        // colon-separated parts.
        throw new IllegalStateException();
    }

    private static void validateRedisClusterIpAndDb(String clusterIp, int dbNum) {
        // Databases 0 and 15 on the cluster named default are refused; other clusters may use any
        // dbNum.
        if(clusterIp.equals("default") && (dbNum == 0 || dbNum == 15)) {
            throw new ZCLException("[ZCL-Shards] dbNum : "+dbNum+" in default cluster is reserved to be used by SAS team");
        }
    }
}
