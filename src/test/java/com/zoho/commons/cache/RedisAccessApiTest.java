/*
 * Runs RedisAccessApi against a live Redis. A properties file defines two categories: sessions
 * over dbs 2 and 3, and carts over dbs 4 and 5 weighted 3 to 1. Each test writes keys and checks
 * which db they land in. flush and setAndCount open a JJedis per shard directly, so the counts
 * reflect what Redis really stores. The tests share these dbs, so every test that counts keys
 * flushes its category first.
 */
package com.zoho.commons.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.commons.TestConf;
import com.zoho.commons.cache.redis.JJedis;
import com.zoho.commons.cache.redis.RedisKey;
import com.zoho.commons.cache.shards.ShardsHandler;
import com.zoho.commons.cache.shards.ShardsInitializer;
import com.zoho.commons.cache.shards.redis.RedisCategory;
import com.zoho.commons.cache.shards.redis.RedisShard;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Phaser;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Supplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import zoho.duk.tuple.Pair;

/** Needs the machine's Redis on 127.0.0.1:6379; uses and flushes its dbs 2 to 5 only. */
class RedisAccessApiTest
{
	private static final RedisAccessApi API = RedisAccessApi.getInstance();
	private static RedisCategory sessions;
	private static RedisCategory carts;

	@BeforeAll
	static void load() throws Exception
	{
		// The shard specs below name the cluster local, and this property points that name at the
		// machine's Redis.
		System.setProperty("redis.cluster.local", "127.0.0.1:6379");
		TestConf.modules("cache");
		// Each spec is cluster:db with an optional third field for weight: sessions uses dbs 2 and
		// 3, carts uses db 4 at weight 3 and db 5 at weight 1.
		TestConf.file("cache", "zcl-shards.properties", "sessions.storage.type=redis\nsessions.clusters=local:2,local:3\ncarts.storage.type=redis\ncarts.clusters=local:4:3,local:5:1\n");
		ShardsInitializer.initialize();
		sessions = (RedisCategory) ShardsHandler.getCategory("sessions");
		carts = (RedisCategory) ShardsHandler.getCategory("carts");
		// Only sessions is flushed here; carts is flushed through setAndCount when a test counts
		// it.
		flush(sessions);
	}

	private static void flush(RedisCategory category)
	{
		for (RedisShard shard : category.getShards())
		{
			// try-with-resources closes each per-shard connection once its flush is done.
			try (JJedis jedis = new JJedis(shard))
			{
				jedis.flushDB();
			}
		}
	}

	/** Empties the category's dbs, sets count keys through setMulti and gives each db's size by getDbSizeStat. */
	private static Map<Integer, Long> setAndCount(RedisCategory category, String prefix, int count)
	{
		flush(category);
		List<Pair<RedisKey, byte[]>> keyValues = new ArrayList<>();
		for (int i = 0; i < count; i++)
		{
			keyValues.add(new Pair<>(new RedisKey(prefix + i), ("v" + i).getBytes(StandardCharsets.UTF_8)));
		}
		// All keys go in through one setMulti call, so the per-db counts add up only if that call
		// sends each key to its own shard.
		API.setMulti(category, keyValues.iterator());
		Map<Integer, Long> sizes = new HashMap<>();
		// getDbSizeStat yields one pair per shard; the pair's left side gives the db number used
		// as the map key.
		API.getDbSizeStat(category).forEachRemaining(pair -> sizes.put(pair.getLeft().getDb(), pair.getRight()));
		return sizes;
	}

	@Test
	void aKeyAlwaysGetsItsShardsDb()
	{
		Set<Integer> dbs = new HashSet<>();
		for (int i = 0; i < 40; i++)
		{
			String key = "zcl:conn:" + i;
			// All four overloads, by category name or category object and by String or RedisKey,
			// must pick the same db for the key.
			try (JJedis byName = API.connectToRedisShardCategory("sessions", key); JJedis byNameKey = API.connectToRedisShardCategory("sessions", new RedisKey(key));
					JJedis byCategory = API.connectToRedisShardCategory(sessions, key); JJedis byCategoryKey = API.connectToRedisShardCategory(sessions, new RedisKey(key)))
			{
				// Writing through one connection and reading through another shows the two share
				// the db, not just the db number.
				byName.set(key, "x");
				assertEquals("x", byCategoryKey.get(key));
				assertEquals(List.of(byName.getDB(), byName.getDB(), byName.getDB()), List.of(byNameKey.getDB(), byCategory.getDB(), byCategoryKey.getDB()));
				dbs.add(byName.getDB());
			}
		}
		// Forty keys are enough to reach both session dbs, and the set must be exactly {2, 3}, so
		// no key lands anywhere else.
		assertEquals(Set.of(2, 3), dbs);
	}

	@Test
	void setMultiThenGetMulti()
	{
		List<Pair<RedisKey, byte[]>> keyValues = new ArrayList<>();
		// A key that is never written is asked for first; getMulti must still return a pair for
		// it, with a null value.
		List<RedisKey> keys = new ArrayList<>(List.of(new RedisKey("zcl:multi:missing")));
		Map<String, String> expected = new HashMap<>();
		expected.put("zcl:multi:missing", null);
		for (int i = 0; i < 20; i++)
		{
			keyValues.add(new Pair<>(new RedisKey("zcl:multi:" + i), ("v" + i).getBytes(StandardCharsets.UTF_8)));
			keys.add(new RedisKey("zcl:multi:" + i));
			expected.put("zcl:multi:" + i, "v" + i);
		}
		// Keys are written by category name but read by category object, so both overloads must
		// resolve to the same shards.
		API.setMulti("sessions", keyValues.iterator());
		Map<String, String> got = new HashMap<>();
		API.getMulti(sessions, keys.iterator()).forEachRemaining(pair -> got.put(pair.getLeft().getKey(), pair.getRight() == null ? null : new String(pair.getRight(), StandardCharsets.UTF_8)));
		assertEquals(expected, got);
	}

	@Test
	void computeIfAbsentRunsTheMapperOnce() throws Exception
	{
		AtomicInteger runs = new AtomicInteger();
		// The mapper's value records the db of the connection it was given and its run count, so
		// the first result is db n-run1, where n is the key's shard db.
		Function<Supplier<JJedis>, String> mapper = connection -> "db" + connection.get().getDB() + "-run" + runs.incrementAndGet();
		String value = API.computeIfAbsent("sessions", "zcl:compute", mapper);
		assertEquals("db" + sessions.getShard("zcl:compute").getDb() + "-run1", value);
		// The second call goes through the other overload, finds the stored value and returns it
		// without running the mapper, so runs stays at 1.
		assertEquals(value, API.computeIfAbsent(sessions, new RedisKey("zcl:compute"), mapper));
		assertEquals(1, runs.get());

		// callers on one absent key at once each run their mapper, and all get the one value stored
		Phaser allMapping = new Phaser(4);
		ExecutorService racers = Executors.newFixedThreadPool(4);
		List<Future<String>> answers = new ArrayList<>();
		for (int i = 0; i < 4; i++)
		{
			String answer = "racer-" + i;
			answers.add(racers.submit(() -> API.computeIfAbsent("sessions", "zcl:race", connection -> {
				// Each mapper waits here until all four have arrived; a caller that skipped its
				// mapper would never arrive, the phase would not advance, and the answers would
				// time out.
				allMapping.arriveAndAwaitAdvance();
				return answer;
			})));
		}
		Set<String> got = new HashSet<>();
		for (Future<String> answer : answers)
		{
			// The five-second bound turns a stuck phaser into a failure instead of a hang.
			got.add(answer.get(5, TimeUnit.SECONDS));
		}
		racers.shutdown();
		try (JJedis jedis = API.connectToRedisShardCategory(sessions, "zcl:race"))
		{
			// Four equal answers collapse into a one-element set, which must match what Redis
			// holds for the key.
			assertEquals(Set.of(jedis.get("zcl:race")), got);
		}
	}

	@Test
	void dbSizeStatGivesEachShardsDbSize()
	{
		Map<Integer, Long> sizes = setAndCount(sessions, "zcl:size:", 30);
		// Both dbs start at 0 so that a db that receives none of the 30 keys still matches a size
		// of 0 from getDbSizeStat.
		Map<Integer, Long> expected = new HashMap<>(Map.of(2, 0L, 3, 0L));
		for (int i = 0; i < 30; i++)
		{
			// Each key is counted against the db that getShard picks for it, so setMulti and
			// getShard must agree on where a key goes.
			expected.merge(sessions.getShard("zcl:size:" + i).getDb(), 1L, Long::sum);
		}
		assertEquals(expected, sizes);
	}

	@Test
	void weightedShardsSplitTheKeysByWeight()
	{
		Map<Integer, Long> sizes = setAndCount(carts, "zcl:cart:", 400);
		// After the flush in setAndCount, the two dbs together hold exactly the 400 keys.
		assertEquals(400, sizes.get(4) + sizes.get(5));
		// Weights 3 and 1 give db 4 an expected three quarters, 300 of 400 keys; the bounds allow
		// 40 keys either way for uneven spread.
		assertTrue(sizes.get(4) > 260 && sizes.get(4) < 340, sizes.toString());
	}
}
