/*
 * Exercises BucketImpl through the Bucket interface, with buckets created directly by
 * StratusClientAPI and wrapped. The setup writes service.name=docs, which makes every real bucket
 * name begin with the docs-42- prefix. Each test makes its own bucket, so no test depends on
 * another's objects. The write and read helpers always close their stream; the container test
 * shows that an element whose stream is still open does not count as finished. The tests cover
 * object content, versions, copy, rename and TTL, trash, zips, CORS rules, containers and URLs.
 */
package zoho.internal.commons.file.startus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.DataAccess;
import com.zoho.commons.TestSupplier;
import com.zoho.commons.dfstracker.DFSCallLogger;
import com.zoho.commons.file.stratus.Bucket;
import com.zoho.commons.file.stratus.Container;
import com.zoho.commons.file.stratus.ElementInfo;
import com.zoho.commons.file.stratus.ObjectInfo;
import com.zoho.commons.file.stratus.StratusUtil;
import com.zoho.commons.file.stratus.config.ContainerCreateConfig;
import com.zoho.commons.file.stratus.config.ContainerFetchConfig;
import com.zoho.commons.file.stratus.config.ObjectCreateConfig;
import com.zoho.commons.util.ZCLProperties;
import com.zoho.zos.sdk.application.exception.ZOSException;
import com.zoho.zos.sdk.application.pojo.cors.CorsRule;
import com.zoho.zos.sdk.interfaces.api.StratusClientAPI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BucketImplTest
{
	@BeforeAll
	static void serviceDocs() throws IOException
	{
		// TestSupplier.get() runs first; the stratus.properties file is then written into the conf
		// dir that ZCLProperties names.
		TestSupplier.get();
		Files.createDirectories(Path.of(ZCLProperties.CONTEXT_CONF_DIR));
		Files.writeString(Path.of(ZCLProperties.CONTEXT_CONF_DIR, "stratus.properties"), "service.name=docs\n");
	}

	static Bucket bucket(String name, boolean versioned) throws ZOSException
	{
		// getAsJson builds the create request with the prefixed name and the versioning flag; the
		// last two arguments are false and null in every test.
		return BucketImpl.wrap(StratusClientAPI.createBucket(BucketImpl.getAsJson(name, versioned, false, null)));
	}

	static void write(OutputStream out, String content) throws IOException
	{
		// Closing the stream is what completes an object or element. Writers that are never closed
		// are not finished, as the container test shows.
		try (out)
		{
			out.write(content.getBytes(StandardCharsets.UTF_8));
		}
	}

	static String read(InputStream in) throws IOException
	{
		try (in)
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void bucketNamesCarryTheServicePrefix() throws ZOSException
	{
		// A short name gets the docs-42- prefix and loses it again; a blank name throws
		// IllegalArgumentException.
		assertEquals("docs-42-reports", StratusUtil.getModifiedBucketName("reports"));
		assertEquals("reports", StratusUtil.getOriginalBucketName("docs-42-reports"));
		assertThrows(IllegalArgumentException.class, () -> StratusUtil.getModifiedBucketName(" "));
		assertEquals("docs-42-reports", BucketImpl.getAsJson("reports", false, false, null).getString("bucketName"));
		assertTrue(bucket("names", true).toString().contains("docs-42-names"));
	}

	@Test
	void anObjectIsWrittenAndReadBack() throws Exception
	{
		Bucket bucket = bucket("objects", true);
		// Snapshot taken so that creating one object can be shown to add exactly one DFS write.
		long writes = DFSCallLogger.getDFSWriteCount();
		write(bucket.createObject("a/b.txt", ObjectCreateConfig.newInstance().setMetaData("{\"owner\":1}").setTTL(3600)), "hello");
		assertEquals(writes + 1, DFSCallLogger.getDFSWriteCount());

		// The true flag asks for the additional metadata; the one-argument call below gives null
		// for it. "hello" is 5 UTF-8 bytes, which gives the content length of 5.
		ObjectInfo info = bucket.getObjectInfo("a/b.txt", true);
		assertEquals("a/b.txt", info.getObjectKey());
		assertEquals(5L, info.getContentLength());
		assertEquals("{\"owner\":1}", info.getAdditionalMetaData());
		assertTrue(info.getCurrentVersionId() != null && info.getCreatedAt() != null);
		assertNull(bucket.getObjectInfo("a/b.txt").getAdditionalMetaData());
		assertEquals("hello", read(bucket.getObjectInfoWithContent("a/b.txt").getContentStream()));
		assertTrue(bucket.doesObjectExists("a/b.txt"));
		assertFalse(bucket.doesObjectExists("a/c.txt"));
		// A missing key, or an unknown version of an existing key, gives null rather than an
		// exception.
		assertNull(bucket.getObjectInfo("a/c.txt"));
		assertNull(bucket.getObjectInfoWithContent("a/c.txt", "no-such-version"));
	}

	@Test
	void aVersionedKeyKeepsEachVersion() throws Exception
	{
		Bucket bucket = bucket("versions", true);
		write(bucket.createObject("k", ObjectCreateConfig.newInstance()), "first");
		String firstVersion = bucket.getObjectInfo("k").getCurrentVersionId();
		// In a versioned bucket a second write to the same key adds a version instead of replacing
		// the first.
		write(bucket.createObject("k", ObjectCreateConfig.newInstance()), "second");

		ObjectInfo info = bucket.getObjectInfo("k");
		assertEquals(2, info.getNumberOfVersions());
		List<String> versionIds = new ArrayList<>();
		info.getAllVersionsInfo().forEachRemaining(version -> versionIds.add(version.getVersionId()));
		// Versions are listed newest first: the current version, then the first one.
		assertEquals(List.of(info.getCurrentVersionId(), firstVersion), versionIds);
		assertNotEquals(firstVersion, info.getCurrentVersionId());
		// The older version's content stays readable by its id.
		assertEquals("first", read(bucket.getObjectInfoWithContent("k", firstVersion).getContentStream()));
		assertEquals("second", read(bucket.getObjectInfoWithContent("k").getContentStream()));
	}

	@Test
	void objectsAreCopiedRenamedListedExpiredAndTrashed() throws Exception
	{
		Bucket source = bucket("source", false);
		Bucket destination = bucket("destination", false);
		write(source.createObject("a/x", ObjectCreateConfig.newInstance()), "x");
		// Without a target key the copy keeps "a/x"; with one it lands at "b/y". The duplicate
		// "a/x2" is then renamed to "a/z", so "a/x2" no longer exists.
		source.copyObject("a/x", destination);
		source.copyObject("a/x", destination, "b/y");
		source.duplicateObject("a/x", "a/x2");
		source.renameObject("a/x2", "a/z");
		assertEquals("x", read(destination.getObjectInfoWithContent("a/x").getContentStream()));
		assertEquals("x", read(destination.getObjectInfoWithContent("b/y").getContentStream()));
		assertFalse(source.doesObjectExists("a/x2"));
		// The prefix "a/" finds just the two objects left in source; the copies in destination are
		// not listed.
		assertEquals(List.of("a/x", "a/z"), source.getMultiObjectsInfo("a/").stream().map(ObjectInfo::getObjectKey).toList());

		// The client API is called directly here, so it needs the prefixed bucket name, not
		// "source".
		JSONObject head = new JSONObject().put("bucketName", "docs-42-source").put("key", "a/x");
		source.updateObjectTTL("a/x", 600);
		// updateObjectTTL sets the TTL to 600, and resetObjectTTL brings it back to 0.
		assertEquals(600, StratusClientAPI.headObject(head).getTtl());
		source.resetObjectTTL("a/x");
		assertEquals(0, StratusClientAPI.headObject(head).getTtl());

		// trashObject acts at once. The transaction-bound call defers the trash until commit, so
		// "b/y" exists between begin and commit. Trashing it again then throws.
		destination.trashObject("a/x");
		assertFalse(destination.doesObjectExists("a/x"));
		DataAccess.getTransactionManager().begin();
		destination.trashObjectBoundWithExistingTransaction("b/y");
		assertTrue(destination.doesObjectExists("b/y"));
		DataAccess.getTransactionManager().commit();
		assertFalse(destination.doesObjectExists("b/y"));
		assertThrows(ZOSException.class, () -> destination.trashObject("b/y"));

		// Trashing by the prefix removes both a/x and a/z.
		source.trashMultiObjects("a/");
		assertTrue(source.getMultiObjectsInfo("a/").isEmpty());
	}

	static Map<String, String> unzip(byte[] zip) throws IOException
	{
		// Entry name to text. The assertions compare against Map.of, so the order of entries in
		// the zip does not matter.
		Map<String, String> entries = new TreeMap<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip)))
		{
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;)
			{
				entries.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		return entries;
	}

	@Test
	void objectsAreZippedByKeysOrPrefixes() throws Exception
	{
		Bucket bucket = bucket("zips", false);
		for (String key : List.of("a/one.txt", "a/b/two.txt", "tmp/three.txt"))
		{
			// Each object's content is its key upper-cased, so every zip entry shows which object
			// it came from.
			write(bucket.createObject(key, ObjectCreateConfig.newInstance()), key.toUpperCase());
		}
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// With false the entry names are the full keys; with true below they keep only the last
		// segment, so "a/b/two.txt" becomes "two.txt".
		assertEquals(List.of("a/one.txt", "a/b/two.txt"), bucket.zipObjectsWithKeys(List.of("a/one.txt", "a/b/two.txt"), false, null, zip).zippedObjectKeys());
		assertEquals(Map.of("a/one.txt", "A/ONE.TXT", "a/b/two.txt", "A/B/TWO.TXT"), unzip(zip.toByteArray()));

		zip.reset();
		bucket.zipObjectsWithKeys(List.of("a/one.txt", "a/b/two.txt"), true, null, zip);
		assertEquals(Map.of("one.txt", "A/ONE.TXT", "two.txt", "A/B/TWO.TXT"), unzip(zip.toByteArray()));

		zip.reset();
		// "tmp/three.txt" is missing from the zip although its prefix is listed, with "tmp" passed
		// as the second argument. A null continuation token is expected.
		assertNull(bucket.zipObjectsWithPrefixes(List.of("a/", "tmp/"), "tmp", true, null, zip).continuationToken());
		assertEquals(Map.of("one.txt", "A/ONE.TXT", "two.txt", "A/B/TWO.TXT"), unzip(zip.toByteArray()));
	}

	@Test
	void corsRulesArePutUpdatedAndDeleted() throws Exception
	{
		Bucket bucket = bucket("cors", false);
		CorsRule get = new CorsRule(List.of("https://a.example"), List.of("GET"));
		CorsRule put = new CorsRule(List.of("https://b.example"), List.of("PUT"));
		assertTrue(bucket.getCors().isEmpty());
		bucket.putCors(get);
		assertEquals(List.of(get), bucket.getCors());
		// The result lists put before get, in the order the arguments were given. deleteCors then
		// removes every rule.
		bucket.updateCors(put, get);
		assertEquals(List.of(put, get), bucket.getCors());
		bucket.deleteCors();
		assertTrue(bucket.getCors().isEmpty());
	}

	@Test
	void aContainerHoldsElementsAndMergesThem() throws Exception
	{
		Bucket bucket = bucket("containers", false);
		Container container = bucket.createContainer("c1", ContainerCreateConfig.newInstance().setMetaData(new JSONObject().put("a", 1)).setTTL(3600));
		assertEquals(1, container.getMetaData().getInt("a"));
		write(container.putElement("e1"), "ab");
		write(container.putElement("e2"), "cd");
		// putElement refuses a name that already exists; replaceElement is how e1's content
		// becomes "AB".
		assertThrows(ZOSException.class, () -> container.putElement("e1"));
		write(container.replaceElement("e1"), "AB");
		assertEquals(List.of("e1", "e2"), container.getElements().stream().map(ElementInfo::getElementName).toList());
		assertEquals("cd", read(container.getElement("e2").getElementContent()));

		OutputStream unfinished = container.putElement("e3");
		// e3's stream is still open. A plain merge throws, while the true flag merges only the
		// finished elements: "AB" + "cd" = "ABcd". Once e3 is closed and e2 deleted, the merge
		// gives "AB" + "ef" = "ABef".
		assertThrows(ZOSException.class, () -> container.mergeElements("merged"));
		assertEquals("ABcd", read(container.mergeElements("merged", true).getContentStream()));
		write(unfinished, "ef");
		container.deleteElement("e2");
		assertEquals("ABef", read(container.mergeElements("merged").getContentStream()));

		// Metadata is present on a fetched container only when setRetrieveMeta(true) asks for it.
		Container fetched = bucket.getContainer("c1", ContainerFetchConfig.newInstance().setRetrieveMeta(true));
		assertEquals(container.getVersion(), fetched.getVersion());
		assertEquals(1, fetched.getMetaData().getInt("a"));
		// A container that was never made, or one that was deleted, is fetched as null.
		assertNull(bucket.getContainer("c2", ContainerFetchConfig.newInstance()));
		bucket.deleteContainer(fetched);
		assertNull(bucket.getContainer("c1", ContainerFetchConfig.newInstance()));
	}

	@Test
	void urlsAreBuiltFromTheDomainSettings() throws Exception
	{
		Bucket bucket = bucket("urls", false);
		String signed = bucket.getURLForRESTApi("a/b.txt");
		// Host storage.localhost, path /storage/ with the prefixed bucket and the key, then a
		// 43-character signature of letters, digits, underscore or hyphen.
		assertTrue(signed.matches("https://storage\\.localhost/storage/docs-42-urls/a/b\\.txt\\?signature=[\\w-]{43}"), signed);
		// Both keys have the same length, so one index cuts out each signature. Different keys
		// must give different signatures.
		assertNotEquals(signed.substring(signed.indexOf('=')), bucket.getURLForRESTApi("a/c.txt").substring(signed.indexOf('=')));
		// The virtual-hosted form puts the bucket in the host and the key under /_signed, and
		// echoes the 60-second expiry.
		assertTrue(bucket.getVHSignedPublicUrlForRESTApiObjectDownload("a/b.txt", 60, null)
				.matches("https://docs-42-urls\\.vhs\\.localhost/_signed/a/b\\.txt\\?stsSignature=[\\w-]{43}&expiryInSeconds=60"));
		assertEquals("https://docs-42-urls.vhs.localhost/a/b.txt", bucket.getVHSRESTApiObjectUrl("a/b.txt"));
		assertEquals("https://resources.localhost/docs-42-urls/a/b.txt", bucket.getStratusResourceRESTApiObjectUrl("a/b.txt"));
		assertEquals("https://resources.localhost/docs-42-urls/_zipDownload", bucket.getStratusResourceRESTApiZipObjectsUrl());
	}
}
