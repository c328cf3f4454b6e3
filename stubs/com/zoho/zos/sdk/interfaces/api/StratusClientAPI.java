/*
 * Stand-in for the object storage SDK's client (outside code, not served by any registry): an
 * in-process store of buckets, their objects (every version kept on a versioned bucket), CORS
 * rules and containers with their elements. Signatures are HMACs under a key made at start.
 */
package com.zoho.zos.sdk.interfaces.api;

import com.adventnet.persistence.DataAccess;
import com.zoho.zos.commons.entity.bucket.ZOSBucket;
import com.zoho.zos.commons.entity.container.ZOSContainer;
import com.zoho.zos.commons.entity.object.RemoveObjectParams;
import com.zoho.zos.commons.entity.object.VersionSummary;
import com.zoho.zos.commons.entity.object.ZOSObject;
import com.zoho.zos.commons.entity.object.ZipMultipleObjectsSummary;
import com.zoho.zos.commons.entity.object.ZipObjectsHandler;
import com.zoho.zos.commons.entity.object.ZipObjectsPayload;
import com.zoho.zos.sdk.application.exception.ZOSException;
import com.zoho.zos.sdk.application.exception.ZOSException.ErrorCode;
import com.zoho.zos.sdk.application.pojo.cors.CORSConfiguration;
import com.zoho.zos.sdk.application.request.CreateBucketCorsParams;
import com.zoho.zos.sdk.application.request.DeleteBucketCorsParams;
import com.zoho.zos.sdk.application.request.GetBucketCorsParams;
import com.zoho.zos.sdk.application.request.UpdateBucketCorsParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

import org.json.JSONObject;

public final class StratusClientAPI
{
	/** A zip stops after this many objects and gives a continuation token for the rest. */
	private static final int MAX_OBJECTS_PER_ZIP = 1000;
	private static final byte[] SIGNING_KEY = new byte[32];
	private static final AtomicLong OBJECT_IDS = new AtomicLong();
	private static final Map<String, ZOSBucket> BUCKETS = new HashMap<>();
	/** Bucket name, key, versions oldest first. */
	private static final Map<String, TreeMap<String, List<ZOSObject>>> OBJECTS = new HashMap<>();
	private static final Map<String, CORSConfiguration> CORS = new HashMap<>();
	/** By bucket name and container name; an element's content is null while it is written. */
	private static final Map<String, ZOSContainer> CONTAINERS = new HashMap<>();
	private static final Map<String, Map<String, byte[]>> ELEMENTS = new HashMap<>();

	static
	{
		new SecureRandom().nextBytes(SIGNING_KEY);
	}

	private StratusClientAPI()
	{
	}

	public static synchronized ZOSBucket createBucket(JSONObject bucketJson) throws ZOSException
	{
		String bucketName = bucketJson.getString("bucketName");
		if (BUCKETS.containsKey(bucketName))
		{
			throw new ZOSException(ErrorCode.BUCKET_ALREADY_EXISTS, bucketName);
		}
		ZOSBucket bucket = new ZOSBucket(bucketName, bucketJson.optBoolean("versioned"), bucketJson.optBoolean("defaultEncryption"));
		BUCKETS.put(bucketName, bucket);
		OBJECTS.put(bucketName, new TreeMap<>());
		return bucket;
	}

	public static synchronized ZOSBucket getBucket(String bucketName) throws ZOSException
	{
		ZOSBucket bucket = BUCKETS.get(bucketName);
		if (bucket == null)
		{
			throw new ZOSException(ErrorCode.BUCKET_NOT_FOUND, bucketName);
		}
		return bucket;
	}

	/** The object is stored when the stream is closed; without "overwrite", an unversioned bucket keeps an existing key. */
	public static synchronized ZOSObject createObject(ZOSBucket bucket, JSONObject objectJson) throws ZOSException
	{
		String key = objectJson.getString("key");
		if (!bucket.isVersioned() && !objectJson.optBoolean("overwrite") && !versions(bucket.getName(), key).isEmpty())
		{
			throw new ZOSException(ErrorCode.KEY_ALREADY_EXISTS, key);
		}
		return new ZOSObject(bucket, key, new ByteArrayOutputStream()
		{
			@Override
			public void close()
			{
				put(bucket, key, toByteArray(), objectJson.optString("userMetadata", null), objectJson.optLong("ttl"), objectJson.optBoolean("overwrite"));
			}
		});
	}

	public static synchronized ZOSObject headObject(JSONObject objectJson) throws ZOSException
	{
		return find(objectJson).view(false, objectJson.optBoolean("retrieveMeta"));
	}

	public static synchronized ZOSObject getObject(JSONObject objectJson) throws ZOSException
	{
		return find(objectJson).view(true, objectJson.optBoolean("retrieveMeta"));
	}

	public static synchronized boolean doesObjectExist(String bucketName, String key, String version) throws ZOSException
	{
		return lookup(bucketName, key, version) != null;
	}

	public static synchronized void copyObject(JSONObject copyJson) throws ZOSException
	{
		ZOSObject source = find(copyJson.getString("sourceBucketName"), copyJson.getString("key"), null);
		copy(source, getBucket(copyJson.getString("destBucketName")), copyJson.optString("copyTo", source.getKey()));
	}

	public static synchronized void renameObject(String bucketName, String key, String newKey) throws ZOSException
	{
		ZOSObject source = find(bucketName, key, null);
		OBJECTS.get(bucketName).remove(key);
		copy(source, getBucket(bucketName), newKey);
	}

	/** The keys with their prefix, each as of its latest version. */
	public static synchronized List<ZOSObject> listObjects(String bucketName, JSONObject listJson) throws ZOSException
	{
		List<ZOSObject> objects = new ArrayList<>();
		for (String key : keys(bucketName, listJson.getString("prefix")))
		{
			objects.add(find(bucketName, key, null).view(false, listJson.optBoolean("retrieveMeta")));
		}
		return objects;
	}

	/** Latest first; none for a missing key. */
	public static synchronized List<VersionSummary> listKeyVersions(JSONObject keyJson) throws ZOSException
	{
		List<VersionSummary> summaries = new ArrayList<>();
		for (ZOSObject version : versions(keyJson.getString("bucketName"), keyJson.getString("key")))
		{
			summaries.add(0, new VersionSummary(version.getVersion(), version.getContentLength()));
		}
		return summaries;
	}

	/** The ttl in seconds counts from now. */
	public static synchronized void updateObjectExpiration(JSONObject objectJson) throws ZOSException
	{
		find(objectJson).setTtl(objectJson.optLong("ttl"));
	}

	public static synchronized void resetObjectExpiration(JSONObject objectJson) throws ZOSException
	{
		find(objectJson).setTtl(0L);
	}

	/** Without a version, every version of the key goes. */
	public static synchronized void removeObject(JSONObject objectJson) throws ZOSException
	{
		remove(objectJson.getString("bucketName"), objectJson.getString("key"), objectJson.optString("version", null));
	}

	/** Within a transaction of this thread, the object goes when that transaction commits. */
	public static synchronized void removeObject(RemoveObjectParams params) throws ZOSException
	{
		find(params.bucketName(), params.key(), params.version());
		try
		{
			Transaction transaction = DataAccess.getTransactionManager().getTransaction();
			if (transaction == null)
			{
				remove(params.bucketName(), params.key(), params.version());
				return;
			}
			transaction.registerSynchronization(new Synchronization()
			{
				@Override
				public void beforeCompletion()
				{
				}

				@Override
				public void afterCompletion(int status)
				{
					if (status == Status.STATUS_COMMITTED)
					{
						drop(params.bucketName(), params.key(), params.version());
					}
				}
			});
		}
		catch (SystemException | RollbackException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static synchronized void removeObjectsByPrefix(JSONObject prefixJson) throws ZOSException
	{
		String prefix = prefixJson.getString("prefix");
		objects(prefixJson.getString("bucketName")).keySet().removeIf(key -> key.startsWith(prefix));
	}

	/**
	 * Zips the latest version of the keys listed as "objects", or of every key under one of the
	 * "prefix" list, in that order, from after the continuation token's key. The handler names each
	 * entry and leaves out the objects it does not handle.
	 */
	public static synchronized ZipMultipleObjectsSummary zipMultipleObjectsWithToken(ZipObjectsPayload payload, OutputStream outputStream) throws ZOSException
	{
		JSONObject zipJson = payload.payload();
		String bucketName = zipJson.getString("bucketName");
		List<String> keys = new ArrayList<>();
		if (zipJson.has("objects"))
		{
			zipJson.getJSONArray("objects").forEach(key -> keys.add((String) key));
		}
		else
		{
			for (Object prefix : zipJson.getJSONArray("prefix"))
			{
				keys.addAll(keys(bucketName, (String) prefix).stream().filter(key -> !keys.contains(key)).toList());
			}
		}
		ZipObjectsHandler handler = payload.objectHandler();
		List<String> zipped = new ArrayList<>();
		String continuationToken = null;
		try
		{
			ZipOutputStream zip = new ZipOutputStream(outputStream);
			for (int i = keys.indexOf(payload.continuationToken()) + 1; i < keys.size(); i++)
			{
				if (zipped.size() == MAX_OBJECTS_PER_ZIP)
				{
					continuationToken = keys.get(i - 1);
					break;
				}
				ZOSObject object = find(bucketName, keys.get(i), null);
				if (handler == null || handler.handleObject(object))
				{
					zip.putNextEntry(new ZipEntry(handler == null ? object.getKey() : handler.objectKeyProvider(object)));
					zip.write(object.getContent());
					zip.closeEntry();
					zipped.add(object.getKey());
				}
			}
			zip.finish();
			zip.flush();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		return new ZipMultipleObjectsSummary(zipped, continuationToken);
	}

	public static synchronized Optional<CORSConfiguration> getBucketCors(GetBucketCorsParams params) throws ZOSException
	{
		return Optional.ofNullable(CORS.get(getBucket(params.bucketName()).getName()));
	}

	public static synchronized void putBucketCors(CreateBucketCorsParams params) throws ZOSException
	{
		CORS.put(getBucket(params.bucketName()).getName(), new CORSConfiguration(params.rules()));
	}

	public static synchronized void updateBucketCors(UpdateBucketCorsParams params) throws ZOSException
	{
		if (getBucketCors(GetBucketCorsParams.builder().bucketName(params.bucketName()).build()).isEmpty())
		{
			throw new ZOSException(ErrorCode.CORS_NOT_FOUND, params.bucketName());
		}
		CORS.put(params.bucketName(), new CORSConfiguration(params.rules()));
	}

	public static synchronized void deleteBucketCors(DeleteBucketCorsParams params) throws ZOSException
	{
		CORS.remove(getBucket(params.bucketName()).getName());
	}

	/** "ttl" in seconds; the metadata is given back only when fetched with "retrieveMeta". */
	public static synchronized ZOSContainer createContainer(JSONObject containerJson, JSONObject metaData) throws ZOSException
	{
		String containerKey = getBucket(containerJson.getString("bucketName")).getName() + "/" + containerJson.getString("containerName");
		if (CONTAINERS.containsKey(containerKey) && !CONTAINERS.get(containerKey).isExpired())
		{
			throw new ZOSException(ErrorCode.CONTAINER_ALREADY_EXISTS, containerKey);
		}
		ZOSContainer container = new ZOSContainer(containerJson.getString("containerName"), containerJson.getString("bucketName"), UUID.randomUUID().toString(),
				metaData, containerJson.optLong("ttl"));
		CONTAINERS.put(containerKey, container);
		ELEMENTS.put(containerKey, new LinkedHashMap<>());
		return container;
	}

	public static synchronized ZOSContainer getContainer(JSONObject containerJson) throws ZOSException
	{
		ZOSContainer container = CONTAINERS.get(containerKey(containerJson));
		return new ZOSContainer(container.getName(), container.getBucketName(), container.getVersion(),
				containerJson.optBoolean("retrieveMeta") ? container.getMetaData() : null, 0L);
	}

	public static synchronized void removeContainer(JSONObject containerJson) throws ZOSException
	{
		String containerKey = containerKey(containerJson);
		CONTAINERS.remove(containerKey);
		ELEMENTS.remove(containerKey);
	}

	/** The elements written, in the order they were first put. */
	public static synchronized List<String> listElements(JSONObject containerJson) throws ZOSException
	{
		List<String> elementNames = new ArrayList<>();
		ELEMENTS.get(containerKey(containerJson)).forEach((elementName, content) -> {
			if (content != null)
			{
				elementNames.add(elementName);
			}
		});
		return elementNames;
	}

	public static synchronized InputStream getElement(JSONObject elementJson) throws ZOSException
	{
		byte[] content = ELEMENTS.get(containerKey(elementJson)).get(elementJson.getString("elementName"));
		if (content == null)
		{
			throw new ZOSException(ErrorCode.ELEMENT_NOT_FOUND, elementJson.getString("elementName"));
		}
		return new ByteArrayInputStream(content);
	}

	/** The element is written when the stream is closed; without "overwrite", an existing element stays. */
	public static synchronized OutputStream putElement(JSONObject elementJson) throws ZOSException
	{
		Map<String, byte[]> elements = ELEMENTS.get(containerKey(elementJson));
		String elementName = elementJson.getString("elementName");
		if (elements.containsKey(elementName) && !elementJson.optBoolean("overwrite"))
		{
			throw new ZOSException(ErrorCode.ELEMENT_ALREADY_EXISTS, elementName);
		}
		elements.putIfAbsent(elementName, null);
		return new ByteArrayOutputStream()
		{
			@Override
			public void close()
			{
				synchronized (StratusClientAPI.class)
				{
					elements.put(elementName, toByteArray());
					StratusClientAPI.class.notifyAll();
				}
			}
		};
	}

	public static synchronized void removeElement(JSONObject elementJson) throws ZOSException
	{
		Map<String, byte[]> elements = ELEMENTS.get(containerKey(elementJson));
		if (elements.remove(elementJson.getString("elementName")) == null)
		{
			throw new ZOSException(ErrorCode.ELEMENT_NOT_FOUND, elementJson.getString("elementName"));
		}
	}

	/**
	 * The elements' contents joined in their order, as an object named "elementName". An element
	 * still being written is waited for until "timeoutInMilliSeconds"; then it is missing, which
	 * fails the merge unless "ignoreMissing".
	 */
	public static synchronized ZOSObject mergeElements(JSONObject elementJson) throws ZOSException
	{
		Map<String, byte[]> elements = ELEMENTS.get(containerKey(elementJson));
		long deadline = System.currentTimeMillis() + elementJson.optLong("timeoutInMilliSeconds");
		try
		{
			while (elements.containsValue(null) && System.currentTimeMillis() < deadline)
			{
				StratusClientAPI.class.wait(deadline - System.currentTimeMillis());
			}
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		if (elements.containsValue(null) && !elementJson.optBoolean("ignoreMissing"))
		{
			throw new ZOSException(ErrorCode.ELEMENT_NOT_FOUND, "still being written in " + containerKey(elementJson));
		}
		ByteArrayOutputStream merged = new ByteArrayOutputStream();
		elements.values().stream().filter(content -> content != null).forEach(merged::writeBytes);
		return new ZOSObject(0L, getBucket(elementJson.getString("bucketName")), elementJson.getString("elementName"), null, merged.toByteArray(), null,
				new Timestamp(System.currentTimeMillis()), false, 0L).view(true, false);
	}

	public static String signObject(ZOSBucket bucket, String key)
	{
		return sign(bucket.getName() + "/" + key);
	}

	public static String signObjectForVersion2(ZOSBucket bucket, String key, int expiryInSeconds, LinkedHashMap<String, String> headers)
	{
		return sign(bucket.getName() + "/" + key + "\n" + expiryInSeconds + "\n" + headers);
	}

	private static String sign(String data)
	{
		try
		{
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(SIGNING_KEY, "HmacSHA256"));
			return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static void put(ZOSBucket bucket, String key, byte[] content, String userMetadata, long ttl, boolean overwrite)
	{
		synchronized (StratusClientAPI.class)
		{
			List<ZOSObject> versions = OBJECTS.get(bucket.getName()).computeIfAbsent(key, k -> new ArrayList<>());
			versions.removeIf(ZOSObject::isExpired);
			ZOSObject first = versions.isEmpty() ? null : versions.get(0);
			if (!bucket.isVersioned())
			{
				versions.clear();
			}
			versions.add(new ZOSObject(first == null ? OBJECT_IDS.incrementAndGet() : first.getId(), bucket, key, bucket.isVersioned() ? UUID.randomUUID().toString() : null,
					content, userMetadata, first == null ? new Timestamp(System.currentTimeMillis()) : first.getCreatedAt(), overwrite, ttl));
		}
	}

	private static void copy(ZOSObject source, ZOSBucket destination, String key)
	{
		put(destination, key, source.getContent(), source.getObjectUserMetadata(), 0L, true);
	}

	private static TreeMap<String, List<ZOSObject>> objects(String bucketName) throws ZOSException
	{
		return OBJECTS.get(getBucket(bucketName).getName());
	}

	/** The live versions of the key, oldest first; the expired ones are dropped. */
	private static List<ZOSObject> versions(String bucketName, String key)
	{
		List<ZOSObject> versions = OBJECTS.getOrDefault(bucketName, new TreeMap<>()).getOrDefault(key, new ArrayList<>());
		versions.removeIf(ZOSObject::isExpired);
		return versions;
	}

	private static List<String> keys(String bucketName, String prefix) throws ZOSException
	{
		return objects(bucketName).keySet().stream().filter(key -> key.startsWith(prefix) && !versions(bucketName, key).isEmpty()).toList();
	}

	/** The version asked for, else the latest; null when there is none. */
	private static ZOSObject lookup(String bucketName, String key, String version)
	{
		List<ZOSObject> versions = versions(bucketName, key);
		for (int i = versions.size() - 1; i >= 0; i--)
		{
			if (version == null || version.equals(versions.get(i).getVersion()))
			{
				return versions.get(i);
			}
		}
		return null;
	}

	private static ZOSObject find(String bucketName, String key, String version) throws ZOSException
	{
		getBucket(bucketName);
		ZOSObject object = lookup(bucketName, key, version);
		if (object == null)
		{
			throw new ZOSException(ErrorCode.KEY_NOT_FOUND, bucketName + "/" + key + (version == null ? "" : " version " + version));
		}
		return object;
	}

	private static ZOSObject find(JSONObject objectJson) throws ZOSException
	{
		return find(objectJson.getString("bucketName"), objectJson.getString("key"), objectJson.optString("version", null));
	}

	private static void remove(String bucketName, String key, String version) throws ZOSException
	{
		find(bucketName, key, version);
		drop(bucketName, key, version);
	}

	private static void drop(String bucketName, String key, String version)
	{
		synchronized (StratusClientAPI.class)
		{
			versions(bucketName, key).removeIf(object -> version == null || version.equals(object.getVersion()));
		}
	}

	/** The live container that the JSON names, at its "containerVersion" if given. */
	private static String containerKey(JSONObject containerJson) throws ZOSException
	{
		String containerKey = getBucket(containerJson.getString("bucketName")).getName() + "/" + containerJson.getString("containerName");
		ZOSContainer container = CONTAINERS.get(containerKey);
		String version = containerJson.optString("containerVersion", null);
		if (container == null || container.isExpired() || (version != null && !version.equals(container.getVersion())))
		{
			throw new ZOSException(ErrorCode.CONTAINER_NOT_FOUND, containerKey);
		}
		return containerKey;
	}
}
