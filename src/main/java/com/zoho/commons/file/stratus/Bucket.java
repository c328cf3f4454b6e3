package com.zoho.commons.file.stratus;

import com.zoho.commons.file.stratus.config.ContainerCreateConfig;
import com.zoho.commons.file.stratus.config.ContainerFetchConfig;
import com.zoho.commons.file.stratus.config.ObjectCreateConfig;
import com.zoho.zos.commons.entity.object.ZipMultipleObjectsSummary;
import com.zoho.zos.sdk.application.exception.ZOSException;
import com.zoho.zos.sdk.application.pojo.cors.CorsRule;

import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Every remote operation may throw ZOSException.
 */
@SuppressWarnings("all")
public interface Bucket
{
	/**
	 * The Boolean return type allows null, and unboxing null throws NullPointerException.
	 */
	public Boolean isVersioned();
    
    public Boolean isEncrypted();
	
	/**
	 * Object content is written through the returned stream.
	 */
	public OutputStream createObject(String objectKey, ObjectCreateConfig objectConfig) throws ZOSException;
	
	public ObjectInfo getObjectInfo(String key) throws ZOSException;
	
	/**
	 * @param withVersions if true, object info list including the versions are retrieved
	 */
	public ObjectInfo getObjectInfo(String key, boolean withVersions) throws ZOSException;
	
	public ObjectInfo getObjectInfo(String key, String version) throws ZOSException;
	
	/**
	 * @param withVersions if true, object info list including the versions are retrieved
	 */
	public ObjectInfo getObjectInfo(String key, String version, boolean withVersions) throws ZOSException;
	
	/**
	 * IllegalArgumentException is declared for arguments the implementation rejects.
	 */
	public boolean doesObjectExists(String key) throws ZOSException, IllegalArgumentException;
	
	public boolean doesObjectExists(String key,String version) throws ZOSException, IllegalArgumentException;
	
	/**
	 * @param key - key of the object which has to be copied
	 * @param destBucket - bucket to which the object has to be copied
	 * @param destKey - key with which the object has to be put in the destination bucket; key of src object if destination key is not specified
	 */
	public void copyObject(String key, Bucket destBucket) throws ZOSException;
	
	/**
	 * Per the note above, leaving out destKey keeps the source key in the destination bucket.
	 */
	public void copyObject(String key, Bucket destBucket, String destKey) throws ZOSException;
	
	/**
	 * If a source object of the specified oldKey does not exists/has been marked-for-delete, then the client can query the bucket using getObjectInfo 
	 *  and get the updated oldKey and try again
	 */
	public void duplicateObject(String oldKey, String newKey) throws ZOSException;
	
	/**
	 * If a source object of the specified oldKey does not exists/has been marked-for-delete, then the client can query the bucket using getObjectInfo 
	 *  and get the updated oldKey and try again
	 */
	public void renameObject(String oldKey, String newKey) throws ZOSException;
	
	/**
	 * The zip archive is written to the caller's stream, and only a summary is returned.
	 */
	public ZipMultipleObjectsSummary zipObjectsWithKeys(List<String> objectKeys, boolean includeVersionDetails, String zipFileName, OutputStream streamToWriteZippedContent) throws ZOSException;
	
	/**
	 * Selects objects by prefix and delimiter instead of exact keys.
	 */
	public ZipMultipleObjectsSummary zipObjectsWithPrefixes(List<String> prefixes, String delimiter, boolean includeVersionDetails, String zipFileName, OutputStream streamToWriteZippedContent) throws ZOSException;
	
	public ObjectInfoWithContent getObjectInfoWithContent(String key) throws ZOSException;
	
	/**
	 * @param withVersions if true, object info list including the versions are retrieved
	 */
	public ObjectInfoWithContent getObjectInfoWithContent(String key, boolean withVersions) throws ZOSException;
	
	public ObjectInfoWithContent getObjectInfoWithContent(String key, String version) throws ZOSException;
	
	/**
	 * @param withVersions if true, object info list including the versions are retrieved
	 */
	public ObjectInfoWithContent getObjectInfoWithContent(String key, String version, boolean withVersions) throws ZOSException;
	
	public List<ObjectInfo> getMultiObjectsInfo(String key) throws ZOSException;
	
	/**
	 * @param withVersions if true, object info list including the versions are retrieved
	 */
	public List<ObjectInfo> getMultiObjectsInfo(String key, boolean withVersions) throws ZOSException;
	
	/**
	 * The TTL is given in days.
	 */
	public void updateObjectTTL(String key, long days) throws ZOSException;
	
	public void updateObjectTTL(String key, String version, long days) throws ZOSException;
	
	public void resetObjectTTL(String key) throws ZOSException;
	
	public void resetObjectTTL(String key, String version) throws ZOSException;
	
	/**
	 * Object will be marked for deletion
	 */
	public void trashObject(String key) throws ZOSException; //throws exception if object does not exists
	
	public void trashObject(String key, String version) throws ZOSException; //throws exception if object does not exists
	
	public void trashObjectBoundWithExistingTransaction(String key) throws ZOSException;
	
	public void trashObjectBoundWithExistingTransaction(String key, String version) throws ZOSException;
	
	/**
	 * Acts on every object whose key starts with prefix, not on a single key.
	 */
	public void trashMultiObjects(String prefix) throws ZOSException;
	
	/**
	 * @return - null if cors not set or if set does not have any cors rules. 
	 */
	public List<CorsRule> getCors() throws ZOSException, IllegalArgumentException;

	public void putCors(CorsRule... corsRules) throws ZOSException, IllegalArgumentException;
	
	public void updateCors(CorsRule... newCorsRules) throws ZOSException, IllegalArgumentException;
	
	public void deleteCors() throws ZOSException, IllegalArgumentException;
	
	/**
	 * Deprecated. The other URL getters below also return REST API URLs.
	 */
	@Deprecated
	public String getURLForRESTApi(String key) throws ZOSException;
	
	/**
	 * validForMinutes limits the signed URL's lifetime. The LinkedHashMap keeps the
	 * content-disposition entries in insertion order.
	 */
	public String getVHSignedPublicUrlForRESTApiObjectDownload(String key, int validForMinutes, LinkedHashMap<String, String> contentDispositionHeaderInfo) throws ZOSException;
	
	/**
	 * Declares no checked exception, unlike the signed-URL variant.
	 */
	public String getVHSRESTApiObjectUrl(String key);
	
	public String getStratusResourceRESTApiObjectUrl(String key);
	
	public String getStratusResourceRESTApiZipObjectsUrl();
	
	public Container createContainer(String containerName, ContainerCreateConfig containerConfig) throws ZOSException;
	
	public Container getContainer(String containerName, ContainerFetchConfig containerConfig) throws ZOSException;
	
	/**
	 * A Container carries both values, through getContainerName and getVersion.
	 */
	public void deleteContainer(String containerName, String version) throws ZOSException;
	
	public void deleteContainer(Container container) throws ZOSException;
}
