/*
 * Checks how ShardsInitializer.initialize builds categories from the zcl-shards.properties of each
 * module listed in module.xml. load writes the files of two modules, shop then more, and
 * initializes again. dbs lists a category's shard dbs in order. Each initialize replaces what the
 * previous one loaded, as carts going from missing to present shows.
 */
package com.zoho.commons.cache.shards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.commons.TestConf;
import com.zoho.commons.cache.shards.redis.RedisCategory;
import com.zoho.commons.cache.shards.redis.RedisShard;
import com.zoho.commons.cache.shards.redis.WeightedRedisShard;
import com.zoho.commons.exception.ZCLException;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import zoho.internal.commons.cache.shards.redis.RedisCategoryImpl;
import zoho.internal.commons.cache.shards.redis.ShardedByWeightRedisCategoryImpl;
import zoho.internal.commons.cache.shards.redis.ShardedRedisCategoryImpl;

class ShardsInitializerTest
{
	private static List<Integer> dbs(String categoryName)
	{
		return ((RedisCategory) ShardsHandler.getCategory(categoryName)).getShards().stream().map(RedisShard::getDb).collect(Collectors.toList());
	}

	private static void load(String first, String second) throws Exception
	{
		TestConf.modules("shop", "more");
		TestConf.file("shop", "zcl-shards.properties", first);
		TestConf.file("more", "zcl-shards.properties", second);
		ShardsInitializer.initialize();
	}

	@Test
	void loadsEachKindOfCategoryAndRefusesBadOnes() throws Exception
	{
		// The second file sets load.shards=false, so none of its categories load: orders keeps db
		// 1 rather than clashing with db 9, and carts stays unknown.
		load("orders.storage.type=redis\norders.clusters=local:1\nsessions.storage.type=redis\nsessions.clusters=local:2,local:3\n",
				"load.shards=false\norders.storage.type=redis\norders.clusters=local:9\ncarts.storage.type=REDIS\ncarts.clusters=local:4:3,local:5:1\n");
		assertEquals(List.of(1), dbs("orders"));
		// A single cluster entry gives a plain RedisCategoryImpl; two entries give exactly
		// ShardedRedisCategoryImpl, not a subclass.
		assertTrue(ShardsHandler.getCategory("orders") instanceof RedisCategoryImpl);
		assertEquals(List.of(2, 3), dbs("sessions"));
		assertEquals(ShardedRedisCategoryImpl.class, ShardsHandler.getCategory("sessions").getClass());
		assertThrows(ZCLException.class, () -> ShardsHandler.getCategory("carts"));

		// carts now sits in a file that loads, and the third field in each of its specs makes the
		// category weighted.
		load("", "carts.storage.type=redis\ncarts.clusters=local:4:3,local:5:1\n");
		assertTrue(ShardsHandler.getCategory("carts") instanceof ShardedByWeightRedisCategoryImpl);
		// The weights come back in spec order, 3 and then 1.
		assertEquals(List.of(3, 1), ((RedisCategory) ShardsHandler.getCategory("carts")).getShards().stream().map(shard -> ((WeightedRedisShard) shard).getWeight()).collect(Collectors.toList()));

		// The same category defined in two loaded modules is refused.
		assertThrows(ZCLException.class, () -> load("orders.storage.type=redis\norders.clusters=local:1\n", "orders.storage.type=redis\norders.clusters=local:2\n"));
		// Specs that name the cluster default are refused, both alone and after a valid shard.
		assertThrows(ZCLException.class, () -> load("a.storage.type=redis\na.clusters=default:0\n", ""));
		assertThrows(ZCLException.class, () -> load("a.storage.type=redis\na.clusters=local:1,default:15\n", ""));
	}
}
