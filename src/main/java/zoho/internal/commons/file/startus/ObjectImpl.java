/*
 * Wraps a stored object record from the Stratus SDK so callers can read its id, key, version,
 * metadata, timestamps, length and content through the ObjectInfoWithContent interface. It also
 * builds the JSON request bodies used to create, update and fetch objects. Other classes get
 * instances only through the static wrap factory, because the constructor is private. The version
 * list is fetched on the first call to getAllVersionsInfo or getNumberOfVersions and is then kept
 * in the instance for later calls.
 */
package zoho.internal.commons.file.startus;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterators;
import com.zoho.commons.file.stratus.ObjectInfoWithContent;
import com.zoho.commons.file.stratus.VersionInfo;
import com.zoho.commons.file.stratus.config.ObjectCreateConfig;
import com.zoho.commons.file.stratus.config.ObjectFetchConfig;
import com.zoho.commons.file.stratus.config.ObjectUpdateConfig;
import com.zoho.commons.io.IOUtils;
import com.zoho.commons.util.ServiceInfoHolder;
import com.zoho.zos.commons.entity.object.VersionSummary;
import com.zoho.zos.commons.entity.object.ZOSObject;
import com.zoho.zos.sdk.application.exception.ZOSException;
import com.zoho.zos.sdk.interfaces.api.StratusClientAPI;

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import zoho.internal.commons.file.startus.config.ObjectCreateConfigImpl;
import zoho.internal.commons.file.startus.config.ObjectFetchConfigImpl;
import zoho.internal.commons.file.startus.config.ObjectUpdateConfigImpl;

public class ObjectImpl implements ObjectInfoWithContent {

    /**
     * Stays null until the first version query, then holds an unmodifiable list that both version
     * methods reuse. It is never refreshed, so versions added later on the server are not seen by
     * this instance.
     */
    private List<VersionSummary> allVersionSummary;
    private final ZOSObject encapsulatingZOSObject;

    private ObjectImpl(ZOSObject zosObject) {
        // A null record fails here with IllegalArgumentException, so every getter can read the
        // field without a null check.
        Preconditions.checkArgument(Objects.nonNull(zosObject));
        this.encapsulatingZOSObject = zosObject;
    }

    @Override
    public long getObjectId() {
        return encapsulatingZOSObject.getId();
    }

    @Override
    public String getObjectKey() {
        return encapsulatingZOSObject.getKey();
    }

    @Override
    public String getCurrentVersionId() {
        return encapsulatingZOSObject.getVersion();
    }

    @Override
    public String getAdditionalMetaData() {
        return encapsulatingZOSObject.getObjectUserMetadata();
    }

    @Override
    public Timestamp getCreatedAt() {
        return encapsulatingZOSObject.getCreatedAt();
    }

    @Override
    public long getUpdatedAt() {
        return encapsulatingZOSObject.getUpdatedAt();
    }

    @Override
    public Iterator<VersionInfo> getAllVersionsInfo() throws ZOSException {
        // Only the first call makes the remote listing call; after that the cached list is reused.
        if (allVersionSummary == null) {
            allVersionSummary = this.getAllVersionSummary();
        }

        // Iterators.transform builds each VersionInfoImpl as the iterator advances, not all at
        // once.
        return Iterators.transform(allVersionSummary.iterator(), VersionInfoImpl::new);
    }

    @Override
    public int getNumberOfVersions() throws ZOSException {
        if (allVersionSummary == null) {
            allVersionSummary = this.getAllVersionSummary();
        }

        return allVersionSummary.size();
    }

    @Override
    public Long getContentLength() {
        return encapsulatingZOSObject.getContentLength();
    }

    @Override
    public InputStream getContentStream() {
        // Returns null when the record carries no content, so callers must check before reading
        // the stream.
        return encapsulatingZOSObject != null && encapsulatingZOSObject.getObjectContent() != null
                ? IOUtils.wrap(encapsulatingZOSObject.getObjectContent())
                : null;
    }

    /**
     * Names the record's bucket and key, asks StratusClientAPI for every version of that key, and
     * wraps the result so the cached list cannot be changed.
     */
    private List<VersionSummary> getAllVersionSummary() throws ZOSException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("bucketName", encapsulatingZOSObject.getBucket().getName());
        jsonObject.put("key", encapsulatingZOSObject.getKey());

        return Collections.unmodifiableList(StratusClientAPI.listKeyVersions(jsonObject));
    }

    static ObjectImpl wrap(ZOSObject zosObject) {
        return new ObjectImpl(zosObject);
    }

    static JSONObject getAsJson(String objectKey, ObjectCreateConfig objectCreateConfig) {
        // The cast throws ClassCastException if the config is any other implementation of
        // ObjectCreateConfig.
        ObjectCreateConfigImpl objectCreateConfigImpl = (ObjectCreateConfigImpl) objectCreateConfig;

        JSONObject objectDetailsJson = new JSONObject();
        // A null key throws NullPointerException before any request body is built.
        objectDetailsJson.put("key", Objects.requireNonNull(objectKey));
        objectDetailsJson.put("enterpriseClientType", ServiceInfoHolder.getDFSClientType().getValue());
        // A false overwrite flag is left out of the body rather than sent as false.
        if (objectCreateConfigImpl.isOverwriteExisting()) {
            objectDetailsJson.put("overwrite", objectCreateConfigImpl.isOverwriteExisting());
        }
        // Only a positive TTL is sent: a TTL of 3600 adds "ttl":3600, while 0 or a negative value
        // adds nothing.
        if (objectCreateConfigImpl.getTTL() > 0L) {
            objectDetailsJson.put("ttl", objectCreateConfigImpl.getTTL());
        }
        // Null, empty or whitespace-only metadata is skipped, because isBlank is true for all
        // three.
        if (objectCreateConfigImpl.getMetaData() != null && !objectCreateConfigImpl.getMetaData().isBlank()) {
            objectDetailsJson.put("userMetadata", objectCreateConfigImpl.getMetaData());
        }

        return objectDetailsJson;
    }

    static JSONObject getAsJson(String objectKey, ObjectUpdateConfig objectUpdateConfig) {
        ObjectUpdateConfigImpl objectUpdateConfigImpl = (ObjectUpdateConfigImpl) objectUpdateConfig;

        JSONObject objectDetailsJson = new JSONObject();
        objectDetailsJson.put("key", Objects.requireNonNull(objectKey));
        // A version key is added only when the version is non-blank. Otherwise the body carries
        // the key and, if positive, the TTL.
        if (objectUpdateConfigImpl.getVersion() != null && !objectUpdateConfigImpl.getVersion().isBlank()) {
            objectDetailsJson.put("version", objectUpdateConfigImpl.getVersion());
        }
        if (objectUpdateConfigImpl.getTTL() > 0L) {
            objectDetailsJson.put("ttl", objectUpdateConfigImpl.getTTL());
        }

        return objectDetailsJson;
    }

    static JSONObject getAsJson(String objectKey, ObjectFetchConfig objectFetchConfig) {
        ObjectFetchConfigImpl objectFetchConfigImpl = (ObjectFetchConfigImpl) objectFetchConfig;

        JSONObject objectDetailsJson = new JSONObject();
        objectDetailsJson.put("key", Objects.requireNonNull(objectKey));
        if (objectFetchConfigImpl.getVersion() != null && !objectFetchConfigImpl.getVersion().isBlank()) {
            objectDetailsJson.put("version", objectFetchConfigImpl.getVersion());
        }
        // The retrieveMeta key is added only when it is true; otherwise the key is absent.
        if (objectFetchConfigImpl.isRetrieveMeta()) {
            objectDetailsJson.put("retrieveMeta", true);
        }
        return objectDetailsJson;
    }

    @Override
    public String toString() {
        // Before any version query this prints allVersionSummary=null. Afterwards it prints the
        // whole list along with the full wrapped record, so the output can grow long.
        return "ObjectImpl{" +
                "key='" + encapsulatingZOSObject.getKey() + '\'' +
                ", version='" + encapsulatingZOSObject.getVersion() + '\'' +
                ", isOverwrite=" + encapsulatingZOSObject.isOverwrite() +
                ", ttlInSeconds=" + encapsulatingZOSObject.getTtl() +
                ", additionalMetaData=" + encapsulatingZOSObject.getObjectUserMetadata() +
                ", allVersionSummary=" + allVersionSummary +
                ", encapsulatingZOSObject=" + encapsulatingZOSObject +
                '}';
    }
}
