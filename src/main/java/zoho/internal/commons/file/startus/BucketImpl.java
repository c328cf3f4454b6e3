/*
 * Adapts a wrapped ZOSBucket to the Bucket interface by turning each call into a request to the
 * static StratusClientAPI. Most object calls build a JSON payload, usually through
 * ObjectImpl.getAsJson, then add the bucket name and optional flags through the private add*
 * helpers before sending it. Lookups of a single object or container turn a not-found error code
 * into a null result. Other errors are rethrown unchanged. Several methods only build strings:
 * they make REST URLs from configured domain prefixes, the bucket name and the object key, and two
 * of them add a signature fetched from the client API.
 */
package zoho.internal.commons.file.startus;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.zoho.commons.Singleton;
import com.zoho.commons.dfstracker.DFSCallLogger;
import com.zoho.commons.file.stratus.Bucket;
import com.zoho.commons.file.stratus.Container;
import com.zoho.commons.file.stratus.ObjectInfo;
import com.zoho.commons.file.stratus.ObjectInfoWithContent;
import com.zoho.commons.file.stratus.config.ContainerCreateConfig;
import com.zoho.commons.file.stratus.config.ContainerFetchConfig;
import com.zoho.commons.file.stratus.config.ObjectCreateConfig;
import com.zoho.commons.file.stratus.config.ObjectFetchConfig;
import com.zoho.commons.file.stratus.config.ObjectUpdateConfig;
import com.zoho.commons.io.IOUtils;
import com.zoho.commons.util.ServiceInfoHolder;
import com.zoho.conf.Configuration;
import com.zoho.zos.commons.entity.bucket.ZOSBucket;
import com.zoho.zos.commons.entity.object.RemoveObjectParams;
import com.zoho.zos.commons.entity.object.ZOSObject;
import com.zoho.zos.commons.entity.object.ZipMultipleObjectsSummary;
import com.zoho.zos.commons.entity.object.ZipObjectsHandler;
import com.zoho.zos.commons.entity.object.ZipObjectsPayload;
import com.zoho.zos.sdk.application.exception.ZOSException;
import com.zoho.zos.sdk.application.pojo.cors.CORSConfiguration;
import com.zoho.zos.sdk.application.pojo.cors.CorsRule;
import com.zoho.zos.sdk.application.request.CreateBucketCorsParams;
import com.zoho.zos.sdk.application.request.DeleteBucketCorsParams;
import com.zoho.zos.sdk.application.request.GetBucketCorsParams;
import com.zoho.zos.sdk.application.request.UpdateBucketCorsParams;
import com.zoho.zos.sdk.interfaces.api.StratusClientAPI;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

import zoho.internal.commons.file.startus.config.ContainerCreateConfigImpl;
import zoho.internal.commons.file.startus.config.ContainerFetchConfigImpl;

public class BucketImpl implements Bucket
{
	/**
	 * Built once when the class loads, from the configured domain. getURLForRESTApi appends
	 * "<bucket>/<key>?signature=..." to it.
	 */
	private static final String	OLD_REST_API_URL_PREFIX								= "https://" + Configuration.getString( "stratus.internal.domain" )
			+ "/storage/";
	/**
	 * The "%s" is filled with the bucket name, so the bucket becomes a subdomain of the configured
	 * external domain.
	 */
	private static final String	VHS_REST_API_URL_PREFIX_TEMPLATE					= "https://%s." + Configuration.getString( "vhs.stratus.external.domain" ) + "/";
	private static final String	STRATUS_RESOURCE_REST_API_URL_PREFIX				= "https://" + Configuration.getString( "resources.stratus.internal.domain" )
			+ "/";
	/**
	 * Never null, because wrap and the constructor reject null. Every request reads the bucket
	 * name and flags from this object.
	 */
	private final ZOSBucket		encapsulatingZOSBucket;

	/**
	 * Private, so instances come only from wrap, which maps a null bucket to a null result rather
	 * than reaching this null check.
	 */
	private BucketImpl( ZOSBucket encapsulatingZOSBucket )
	{
		this.encapsulatingZOSBucket = Objects.requireNonNull( encapsulatingZOSBucket );
	}

	@Override
	public Boolean isVersioned()
	{
		return encapsulatingZOSBucket.isVersioned();
	}

	@Override
	public Boolean isEncrypted()
	{
		return encapsulatingZOSBucket.isDefaultEncryptionEnabled();
	}

	/**
	 * Logs a DFS write before the request. It returns the created object's data stream wrapped by
	 * IOUtils, so the content is written through the returned stream.
	 */
	@Override
	public OutputStream createObject( String objectKey, ObjectCreateConfig objectCreateConfig ) throws ZOSException
	{
		DFSCallLogger.logDFSWrite();
		return IOUtils.wrap( StratusClientAPI.createObject( encapsulatingZOSBucket, ObjectImpl.getAsJson( objectKey, objectCreateConfig ) ).getObjectData() );
	}

	/**
	 * Same as the full overload with no version and no extra metadata. It returns null when the
	 * key does not exist.
	 */
	@Override
	public ObjectInfo getObjectInfo( String objectKey ) throws ZOSException
	{
		return getObjectInfo( objectKey, null, false );
	}

	@Override
	public ObjectInfo getObjectInfo( String objectKey, boolean fetchAdditionalMetaData ) throws ZOSException
	{
		return getObjectInfo( objectKey, null, fetchAdditionalMetaData );
	}

	@Override
	public ObjectInfo getObjectInfo( String objectKey, String versionId ) throws ZOSException
	{
		return getObjectInfo( objectKey, versionId, false );
	}

	/**
	 * The payload is the object key and version from ObjectImpl.getAsJson, plus "bucketName", plus
	 * "retrieveMeta" only when fetchAdditionalMetaData is true. A head request reads metadata
	 * without content.
	 */
	@Override
	public ObjectInfo getObjectInfo( String objectKey, String versionId, boolean fetchAdditionalMetaData ) throws ZOSException
	{
		JSONObject jsonObject = addAdditionalMetaDataFetchParam( addBucketName( ObjectImpl.getAsJson( objectKey, ObjectFetchConfig.newInstance()
				.setVersion( versionId ) ) ), fetchAdditionalMetaData );

		try
		{
			return ObjectImpl.wrap( StratusClientAPI.headObject( jsonObject ) );
		}
		catch( ZOSException e )
		{
			// Only KEY_NOT_FOUND becomes null, so callers can test for absence without catching.
			// Any other error code is rethrown.
			if( e.getErrorCode() == ZOSException.ErrorCode.KEY_NOT_FOUND )
			{
				return null;
			}

			throw e;
		}
	}

	@Override
	public boolean doesObjectExists( String objectKey ) throws ZOSException
	{
		// Rejects a null or blank key with IllegalArgumentException before any request is made.
		// The overload below passes a null version to ask about the object itself.
		Preconditions.checkArgument( objectKey != null && !objectKey.isBlank() );
		return StratusClientAPI.doesObjectExist( encapsulatingZOSBucket.getName(), objectKey, null );
	}

	@Override
	public boolean doesObjectExists( String objectKey, String versionId ) throws ZOSException
	{
		Preconditions.checkArgument( objectKey != null && !objectKey.isBlank() );
		return StratusClientAPI.doesObjectExist( encapsulatingZOSBucket.getName(), objectKey, versionId );
	}

	@Override
	public void copyObject( String sourceObjectKey, Bucket destinationBucket ) throws ZOSException
	{
		copyObject( sourceObjectKey, destinationBucket, null );
	}

	/**
	 * destinationBucket must be a BucketImpl, because it is cast to read its bucket name. The DFS
	 * write is logged before the argument checks, so a call rejected by the checks is still
	 * logged.
	 */
	@Override
	public void copyObject( String sourceObjectKey, Bucket destinationBucket, String destinationObjectKey ) throws ZOSException
	{
		DFSCallLogger.logDFSWrite();
		Preconditions.checkArgument( sourceObjectKey != null && !sourceObjectKey.isBlank() );
		Preconditions.checkArgument( destinationBucket != null );
		JSONObject copyObjectJson = new JSONObject();
		// Both bucket names come from getModifiedBucketName, so a subclass that overrides it
		// changes the names used for the copy.
		copyObjectJson	.put( "sourceBucketName", getModifiedBucketName() )
						.put( "destBucketName", ( (BucketImpl) destinationBucket ).getModifiedBucketName() )
						.put( "key", sourceObjectKey );
		// When no destination key is given, "copyTo" is left out. For example, copying "a.txt" to
		// another bucket with a null key sends only the source, destination and key fields.
		if( destinationObjectKey != null )
		{
			copyObjectJson.put( "copyTo", destinationObjectKey );
		}
		copyObjectJson.put( "enterpriseClientType", ServiceInfoHolder.getDFSClientType().getValue() );
		StratusClientAPI.copyObject( copyObjectJson );
	}

	/**
	 * Copies within this same bucket, since source and destination both use this bucket's name.
	 */
	@Override
	public void duplicateObject( String sourceObjectKey, String newObjectKey ) throws ZOSException
	{
		DFSCallLogger.logDFSWrite();
		Preconditions.checkArgument( sourceObjectKey != null && !sourceObjectKey.isBlank() );
		// A new key is required only for unversioned buckets. In a versioned bucket a null
		// newObjectKey is allowed, and org.json's put with a null value removes the key, so no
		// "copyTo" field is sent.
		if( !isVersioned() )
		{
			Preconditions.checkArgument( newObjectKey != null && !newObjectKey.isBlank() );
		}
		JSONObject duplicateObjectJson = new JSONObject()
				.put( "sourceBucketName", getModifiedBucketName() )
				.put( "destBucketName", getModifiedBucketName() )
				.put( "key", sourceObjectKey )
				.put( "copyTo", newObjectKey );
		duplicateObjectJson.put( "enterpriseClientType", ServiceInfoHolder.getDFSClientType().getValue() );
		StratusClientAPI.copyObject( duplicateObjectJson );
	}

	/**
	 * Both keys must be non-blank, and the error message quotes them. This call uses the raw
	 * bucket name, not getModifiedBucketName.
	 */
	@Override
	public void renameObject( String sourceObjectKey, String newObjectKey ) throws ZOSException
	{
		Preconditions.checkArgument( sourceObjectKey != null && !sourceObjectKey.isBlank() && newObjectKey != null && !newObjectKey.isBlank(),
				"Invalid source or destination object key : %s, %s", sourceObjectKey, newObjectKey );
		StratusClientAPI.renameObject( encapsulatingZOSBucket.getName(), sourceObjectKey, newObjectKey );
	}

	/**
	 * Streams a zip of the listed keys to outputStream and returns the summary from the client
	 * API. A non-blank continuationToken is passed on and a blank one is dropped, so the same call
	 * works for a first request and for a follow-up.
	 */
	@Override
	public ZipMultipleObjectsSummary zipObjectsWithKeys( List<String> objectKeys, boolean ignoreFolderStructure, String continuationToken, OutputStream outputStream )
			throws ZOSException
	{
		Preconditions.checkArgument( objectKeys != null && !objectKeys.isEmpty() );
		ZipObjectsPayload.Builder zipObjectsPayloadBuilder = new ZipObjectsPayload.Builder(
				new JSONObject().put( "objects", new JSONArray( objectKeys ) ).put( "bucketName", encapsulatingZOSBucket.getName() ) );

		// With the flattening handler built without an ignore prefix, every listed object is kept
		// and named by its last path segment.
		if( ignoreFolderStructure )
		{
			zipObjectsPayloadBuilder.withObjectHandler( new IgnoreFolderStructureZipObjectHandler() );
		}
		if( continuationToken != null && !continuationToken.isBlank() )
		{
			zipObjectsPayloadBuilder.setContinuationToken( continuationToken );
		}
		return StratusClientAPI.zipMultipleObjectsWithToken( zipObjectsPayloadBuilder.build(), outputStream );
	}

	/**
	 * Same as zipObjectsWithKeys, but the "prefix" array selects objects in place of explicit
	 * keys. ignorePrefix has effect only when ignoreFolderStructure is true, because it is passed
	 * only to the flattening handler.
	 */
	@Override
	public ZipMultipleObjectsSummary zipObjectsWithPrefixes( List<String> prefixes, String ignorePrefix, boolean ignoreFolderStructure, String continuationToken,
			OutputStream outputStream ) throws ZOSException
	{
		Preconditions.checkArgument( prefixes != null && !prefixes.isEmpty() );
		ZipObjectsPayload.Builder zipObjectsPayloadBuilder = new ZipObjectsPayload.Builder(
				new JSONObject().put( "prefix", new JSONArray( prefixes ) ).put( "bucketName", encapsulatingZOSBucket.getName() ) );
		if( ignoreFolderStructure )
		{
			zipObjectsPayloadBuilder.withObjectHandler( new IgnoreFolderStructureZipObjectHandler( ignorePrefix ) );
		}
		if( continuationToken != null && !continuationToken.isBlank() )
		{
			zipObjectsPayloadBuilder.setContinuationToken( continuationToken );
		}
		return StratusClientAPI.zipMultipleObjectsWithToken( zipObjectsPayloadBuilder.build(), outputStream );
	}

	@Override
	public ObjectInfoWithContent getObjectInfoWithContent( String objectKey ) throws ZOSException
	{
		return getObjectInfoWithContent( objectKey, null, false );
	}

	@Override
	public ObjectInfoWithContent getObjectInfoWithContent( String objectKey, boolean fetchAdditionalMetaData ) throws ZOSException
	{
		return getObjectInfoWithContent( objectKey, null, fetchAdditionalMetaData );
	}

	@Override
	public ObjectInfoWithContent getObjectInfoWithContent( String objectKey, String versionId ) throws ZOSException
	{
		return getObjectInfoWithContent( objectKey, versionId, false );
	}

	/**
	 * Logs a DFS read, then builds the same payload as getObjectInfo. A get request returns
	 * content along with the metadata, and a missing key gives null the same way.
	 */
	@Override
	public ObjectInfoWithContent getObjectInfoWithContent( String objectKey, String versionId, boolean fetchAdditionalMetaData ) throws ZOSException
	{
		DFSCallLogger.logDFSRead();
		JSONObject jsonObject = addAdditionalMetaDataFetchParam( addBucketName( ObjectImpl.getAsJson( objectKey, ObjectFetchConfig.newInstance()
				.setVersion( versionId ) ) ), fetchAdditionalMetaData );

		try
		{
			return ObjectImpl.wrap( StratusClientAPI.getObject( jsonObject ) );
		}
		catch( ZOSException e )
		{
			if( e.getErrorCode() == ZOSException.ErrorCode.KEY_NOT_FOUND )
			{
				return null;
			}

			throw e;
		}
	}

	@Override
	public List<ObjectInfo> getMultiObjectsInfo( String objectKeyPrefix ) throws ZOSException
	{
		return getMultiObjectsInfo( objectKeyPrefix, false );
	}

	/**
	 * addPrefixParam throws for a null or blank prefix before any request. A null list from the
	 * client becomes an empty list. Otherwise each ZOSObject is wrapped through ObjectImpl, and
	 * the caller gets a list it cannot modify.
	 */
	@Override
	public List<ObjectInfo> getMultiObjectsInfo( String objectKeyPrefix, boolean fetchAdditionalMetaData ) throws ZOSException
	{
		JSONObject jsonObject = addAdditionalMetaDataFetchParam( addPrefixParam( new JSONObject(), objectKeyPrefix ), fetchAdditionalMetaData );
		List<ZOSObject> zosObjects = StratusClientAPI.listObjects( encapsulatingZOSBucket.getName(), jsonObject );
		return zosObjects != null ? Collections.unmodifiableList( zosObjects.stream().map( ObjectImpl::wrap ).collect( Collectors.toList() ) )
				: Collections.emptyList();
	}

	@Override
	public void updateObjectTTL( String objectKey, long ttlInSeconds ) throws ZOSException
	{
		updateObjectTTL( objectKey, null, ttlInSeconds );
	}

	/**
	 * The TTL and the optional version go through ObjectUpdateConfig into the key JSON. The
	 * overload without a version passes null.
	 */
	@Override
	public void updateObjectTTL( String objectKey, String versionId, long ttlInSeconds ) throws ZOSException
	{
		StratusClientAPI.updateObjectExpiration( addBucketName(
				ObjectImpl.getAsJson( objectKey, ObjectUpdateConfig.newInstance().setVersion( versionId ).setTTL( ttlInSeconds ) ) ) );
	}

	@Override
	public void resetObjectTTL( String objectKey ) throws ZOSException
	{
		resetObjectTTL( objectKey, null );
	}

	/**
	 * Clears the expiration set by updateObjectTTL, using the same key-and-version payload shape
	 * without a TTL.
	 */
	@Override
	public void resetObjectTTL( String objectKey, String versionId ) throws ZOSException
	{
		StratusClientAPI.resetObjectExpiration( addBucketName( ObjectImpl.getAsJson( objectKey, ObjectUpdateConfig.newInstance().setVersion( versionId ) ) ) );
	}

	@Override
	public void trashObject( String objectKey ) throws ZOSException
	{
		trashObject( objectKey, null );
	}

	/**
	 * Builds its payload from the key JSON with the raw bucket name. The transaction-bound
	 * variants below use RemoveObjectParams and getModifiedBucketName.
	 */
	@Override
	public void trashObject( String objectKey, String versionId ) throws ZOSException
	{
		StratusClientAPI.removeObject( addBucketName( ObjectImpl.getAsJson( objectKey, ObjectUpdateConfig.newInstance().setVersion( versionId ) ) ) );
	}

	/**
	 * Like trashObject, but the request is built as RemoveObjectParams, whose bucket name comes
	 * from the overridable getModifiedBucketName.
	 */
	@Override
	public void trashObjectBoundWithExistingTransaction( String objectKey ) throws ZOSException
	{
		StratusClientAPI.removeObject( RemoveObjectParams.builder().setBucketName( getModifiedBucketName() ).setKey( objectKey ).build() );
	}

	@Override
	public void trashObjectBoundWithExistingTransaction( String objectKey, String versionId ) throws ZOSException
	{
		StratusClientAPI.removeObject( RemoveObjectParams.builder().setBucketName( getModifiedBucketName() ).setKey( objectKey ).setVersion( versionId ).build() );
	}

	/**
	 * Sends one request that removes objects by prefix. A blank prefix is rejected, so this call
	 * cannot target every key in the bucket.
	 */
	@Override
	public void trashMultiObjects( String objectKeyPrefix ) throws ZOSException
	{
		JSONObject jsonObject = addBucketName( addPrefixParam( new JSONObject(), objectKeyPrefix ) );
		StratusClientAPI.removeObjectsByPrefix( jsonObject );
	}

	/**
	 * A bucket with no CORS configuration yields an empty list, not null.
	 */
	@Override
	public List<CorsRule> getCors() throws ZOSException
	{
		Optional<CORSConfiguration> corsConfigurationOptional = StratusClientAPI
				.getBucketCors( GetBucketCorsParams.builder().bucketName( encapsulatingZOSBucket.getName() ).build() );
		return corsConfigurationOptional.map( CORSConfiguration::corsRules ).orElse( Collections.emptyList() );
	}

	/**
	 * Requires at least one rule and no null rules. Each rule is added to a create request.
	 * updateCors below does the same through an update request and its addRules builder method.
	 */
	@Override
	public void putCors( CorsRule... corsRules ) throws ZOSException
	{
		Preconditions.checkArgument( corsRules != null && corsRules.length > 0 && Arrays.stream( corsRules ).allMatch( Objects::nonNull ) );
		CreateBucketCorsParams.Builder corsParamBuilder = CreateBucketCorsParams.builder().bucketName( encapsulatingZOSBucket.getName() );
		for( CorsRule corsRule : corsRules )
		{
			corsParamBuilder.addRule( corsRule );
		}
		StratusClientAPI.putBucketCors( corsParamBuilder.build() );
	}

	@Override
	public void updateCors( CorsRule... corsRules ) throws ZOSException
	{
		Preconditions.checkArgument( corsRules != null && corsRules.length > 0 && Arrays.stream( corsRules ).allMatch( Objects::nonNull ) );
		UpdateBucketCorsParams.Builder corsParamBuilder = UpdateBucketCorsParams.builder().bucketName( encapsulatingZOSBucket.getName() );
		for( CorsRule corsRule : corsRules )
		{
			corsParamBuilder.addRules( corsRule );
		}
		StratusClientAPI.updateBucketCors( corsParamBuilder.build() );
	}

	/**
	 * Removes the bucket's CORS configuration by bucket name alone.
	 */
	@Override
	public void deleteCors() throws ZOSException
	{
		StratusClientAPI.deleteBucketCors(DeleteBucketCorsParams.builder().bucketName( encapsulatingZOSBucket.getName() ).build());
	}
	
	/**
	 * The config must be a ContainerCreateConfigImpl, because it is cast. Its metadata is passed
	 * apart from the create JSON, and the new container is bound to this bucket.
	 */
	@Override
    public Container createContainer( String containerName, ContainerCreateConfig containerCreateConfig ) throws ZOSException
    {
		Preconditions.checkArgument( containerName != null && !containerName.isBlank() );
		Preconditions.checkArgument( containerCreateConfig != null );
		ContainerCreateConfigImpl containerCreateConfigImpl = (ContainerCreateConfigImpl) containerCreateConfig;
		return ContainerImpl.newInstance( StratusClientAPI.createContainer( 
				ContainerImpl.getCreateContainerJson( containerName, encapsulatingZOSBucket.getName(), containerCreateConfigImpl ), 
				containerCreateConfigImpl.getMetaData() ), this );
    }

    /**
     * Returns null only for CONTAINER_NOT_FOUND. Other errors are rethrown. The config must be a
     * ContainerFetchConfigImpl.
     */
    @Override
    public Container getContainer( String containerName, ContainerFetchConfig containerFetchConfig ) throws ZOSException
    {
    	Preconditions.checkArgument( containerName != null && !containerName.isBlank() );
		Preconditions.checkArgument( containerFetchConfig != null );
		ContainerFetchConfigImpl containerFetchConfigImpl = (ContainerFetchConfigImpl) containerFetchConfig;
		try
		{
			return ContainerImpl.newInstance( StratusClientAPI.getContainer( 
					ContainerImpl.getFetchContainerJson( containerName, encapsulatingZOSBucket.getName(), containerFetchConfigImpl ) ), this );
		}
		catch( ZOSException zosException )
		{
			if( zosException.getErrorCode().equals(ZOSException.ErrorCode.CONTAINER_NOT_FOUND ) )
			{
				return null;
			}
			else
			{
				throw zosException;
			}
		}
    }
    
    /**
     * The version is required. The container name is sent as given, along with the raw bucket
     * name.
     */
    @Override
    public void deleteContainer( String containerName, String containerVersion ) throws ZOSException
    {
    	Preconditions.checkArgument( containerVersion != null );
    	StratusClientAPI.removeContainer( new JSONObject()
    			.put("containerName", containerName )
    			.put("bucketName", encapsulatingZOSBucket.getName() )
    			.put("containerVersion", containerVersion ) 
    			);
    }
    
    /**
     * Reads the name and version from the container and delegates, so a container with a null
     * version is rejected there.
     */
    @Override
    public void deleteContainer( Container container ) throws ZOSException
    {
    	Preconditions.checkArgument( container != null );
    	deleteContainer( container.getContainerName(), container.getVersion() );
    }

	/**
	 * Returns the wrapped bucket's name. Only copyObject, duplicateObject and the
	 * transaction-bound trash methods go through it, and copyObject also calls it on the
	 * destination bucket.
	 */
	protected String getModifiedBucketName()
	{
		return encapsulatingZOSBucket.getName();
	}

	@Override
	@Deprecated
	public String getURLForRESTApi( String objectKey ) throws ZOSException
	{
		Preconditions.checkArgument( objectKey != null && !objectKey.isBlank(), "Invalid object key : %s", objectKey );
		return new StringBuilder( OLD_REST_API_URL_PREFIX ).append( encapsulatingZOSBucket.getName() ).append( "/" ).append( objectKey )
				.append( "?signature=" ).append( StratusClientAPI.signObject( encapsulatingZOSBucket, objectKey ) ).toString();
	}

	@Override
	public String getVHSignedPublicUrlForRESTApiObjectDownload( String objectKey, int expiryInSeconds, LinkedHashMap<String, String> additionalHeaders )
			throws ZOSException
	{
		Preconditions.checkArgument( objectKey != null && !objectKey.isBlank(), "Invalid object key : %s", objectKey );

		// lenientFormat puts the bucket name into the template's single "%s".
		return new StringBuilder( Strings.lenientFormat( VHS_REST_API_URL_PREFIX_TEMPLATE, encapsulatingZOSBucket.getName() ) ).append( "_signed/" )
				.append( objectKey ).append( "?stsSignature=" )
				.append( StratusClientAPI.signObjectForVersion2( encapsulatingZOSBucket, objectKey, expiryInSeconds, additionalHeaders ) ).append( "&expiryInSeconds=" )
				.append( expiryInSeconds )
				.toString();
	}

	@Override
	public String getVHSRESTApiObjectUrl( String objectKey )
	{
		Preconditions.checkArgument( objectKey != null && !objectKey.isBlank(), "Invalid object key : %s", objectKey );
		return new StringBuilder( Strings.lenientFormat( VHS_REST_API_URL_PREFIX_TEMPLATE, encapsulatingZOSBucket.getName() ) ).append( objectKey ).toString();
	}

	/**
	 * A path-style URL on the resource domain. Bucket "docs" and key "a.txt" give "<resource
	 * prefix>docs/a.txt".
	 */
	@Override
	public String getStratusResourceRESTApiObjectUrl( String objectKey )
	{
		Preconditions.checkArgument( objectKey != null && !objectKey.isBlank(), "Invalid object key : %s", objectKey );
		return new StringBuilder( STRATUS_RESOURCE_REST_API_URL_PREFIX ).append( encapsulatingZOSBucket.getName() ).append( "/" ).append( objectKey ).toString();
	}

	/**
	 * Needs no key. It appends "/_zipDownload" to the bucket path on the resource domain.
	 */
	@Override
	public String getStratusResourceRESTApiZipObjectsUrl()
	{
		return new StringBuilder( STRATUS_RESOURCE_REST_API_URL_PREFIX ).append( encapsulatingZOSBucket.getName() ).append( "/_zipDownload" ).toString();
	}

	/**
	 * Mutates and returns the same JSONObject, so it can wrap other builder calls inline.
	 */
	private JSONObject addBucketName( JSONObject jsonObject )
	{
		return jsonObject.put( "bucketName", encapsulatingZOSBucket.getName() );
	}

	/**
	 * When the flag is false the key is not added at all, so the payload stays the same as a plain
	 * fetch.
	 */
	private JSONObject addAdditionalMetaDataFetchParam( JSONObject jsonObject, boolean fetchAdditionalMetaData )
	{
		return fetchAdditionalMetaData ? jsonObject.put( "retrieveMeta", fetchAdditionalMetaData ) : jsonObject;
	}

	/**
	 * Throws IllegalArgumentException for a null or blank prefix, so getMultiObjectsInfo and
	 * trashMultiObjects both fail before sending anything.
	 */
	private JSONObject addPrefixParam( JSONObject jsonObject, String objectKeyPrefix )
	{
		Preconditions.checkArgument( objectKeyPrefix != null && !objectKeyPrefix.isBlank(), "Invalid object key prefix : %s", objectKeyPrefix );
		return jsonObject.put( "prefix", objectKeyPrefix );
	}

	/**
	 * The single entry point for making instances. A null bucket gives null instead of an
	 * exception.
	 */
	public static BucketImpl wrap( ZOSBucket zosBucket )
	{
		return zosBucket != null ? new BucketImpl( zosBucket ) : null;
	}

	/**
	 * Builds a bucket-create payload. The name goes through BucketResolver instead of being used
	 * raw, and the dataspace comes from ServiceInfoHolder. "versioned" is present only when true
	 * and "owner" only when non-null, while "defaultEncryption" is always written.
	 */
	public static JSONObject getAsJson( String name, boolean isVersioned, boolean isEncrypted, Long bucketOwnerZuid )
	{
		JSONObject bucketDetailsJson = new JSONObject();
		bucketDetailsJson.put( "bucketName", BucketResolver.getInstance().getModifiedBucketName( name ) );
		bucketDetailsJson.put( "dataspaceId", ServiceInfoHolder.getDataspaceName() );
		if( isVersioned )
		{
			bucketDetailsJson.put( "versioned", true );
		}
		bucketDetailsJson.put( "defaultEncryption", isEncrypted );
		if( bucketOwnerZuid != null )
		{
			bucketDetailsJson.put( "owner", bucketOwnerZuid );
		}
		return bucketDetailsJson;
	}

	@Override
	public String toString()
	{
		return "Bucket{" + "encapsulatingZOSBucket=" + encapsulatingZOSBucket + '}';
	}

	/**
	 * Zips objects under their file names only, optionally skipping keys that start with the ignore prefix.
	 */
	private class IgnoreFolderStructureZipObjectHandler implements ZipObjectsHandler, Singleton
	{
		/**
		 * Stays null when the no-argument constructor is used. handleObject then keeps every
		 * object.
		 */
		private String ignorePrefix;

		public IgnoreFolderStructureZipObjectHandler()
		{

		}

		public IgnoreFolderStructureZipObjectHandler( String ignorePrefix )
		{
			this.ignorePrefix = ignorePrefix;
		}

		public String objectKeyProvider( ZOSObject object )
		{
			// For a key with a folder part, the substring starts after the last "/", so
			// "a/b/c.txt" becomes "c.txt". Two objects with the same last segment in different
			// folders get the same name.
			int lastSeparatorIndex = object.getKey().lastIndexOf( "/" );
			// Keys without a folder part are used as they are
			return lastSeparatorIndex >= 0 ? object.getKey().substring( lastSeparatorIndex + 1 ) : object.getKey();
		}

		/**
		 * With ignorePrefix "tmp/", key "tmp/x.log" gives false and "docs/x.log" gives true. A
		 * null or blank prefix gives true for every key.
		 */
		public boolean handleObject( ZOSObject object )
		{
			if( ignorePrefix == null || ignorePrefix.isBlank() )
			{
				return true;
			}
			else
			{
				return !object.getKey().startsWith( ignorePrefix );
			}
		}
	}
}
