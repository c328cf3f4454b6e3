/*
 * Adapts one storage container to the Container interface: every element operation builds a JSON
 * request from the container's name, bucket and version plus the element name, hands it to the
 * static storage client API, and wraps the stream that comes back. Reads and writes of element
 * content are logged to DFSCallLogger before the client call; listing and deletion are not. The
 * two static builders make the JSON for creating and fetching containers from their config
 * objects.
 */
package zoho.internal.commons.file.startus;

import com.zoho.commons.dfstracker.DFSCallLogger;
import com.zoho.commons.file.stratus.Bucket;
import com.zoho.commons.file.stratus.Container;
import com.zoho.commons.file.stratus.ElementInfo;
import com.zoho.commons.file.stratus.ElementInfoWithContent;
import com.zoho.commons.file.stratus.ObjectInfoWithContent;
import com.zoho.commons.io.IOUtils;
import com.zoho.zos.commons.entity.container.ZOSContainer;
import com.zoho.zos.sdk.application.exception.ZOSException;
import com.zoho.zos.sdk.interfaces.api.StratusClientAPI;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.json.JSONObject;

import zoho.internal.commons.file.startus.config.ContainerCreateConfigImpl;
import zoho.internal.commons.file.startus.config.ContainerFetchConfigImpl;

/**
 * This wraps a single ZOSContainer of the bucket that created or fetched it. Every element call is
 * scoped to that container's name and version.
 */
public class ContainerImpl implements Container
{
	private final ZOSContainer	encapsulatingZOSContainer;
	private final Bucket		bucket;

	private ContainerImpl( ZOSContainer encapsulatingZOSContainer, Bucket bucket )
	{
		// A null container fails here at construction rather than on first use; the bucket may be
		// null.
		this.encapsulatingZOSContainer = Objects.requireNonNull( encapsulatingZOSContainer );
		this.bucket = bucket;
	}

	static ContainerImpl newInstance( ZOSContainer zosContainer, Bucket bucket )
	{
		return new ContainerImpl( zosContainer, bucket );
	}

	@Override
	public String getContainerName()
	{
		return encapsulatingZOSContainer.getName();
	}

	@Override
	public String getVersion()
	{
		return encapsulatingZOSContainer.getVersion();
	}

	@Override
	public JSONObject getMetaData()
	{
		return encapsulatingZOSContainer.getMetaData();
	}

	@Override
	public List<ElementInfo> getElements() throws ZOSException
	{
		// Listing yields names only, so each ElementImpl here has null content.
		return StratusClientAPI.listElements( getContainerJson() ).stream().map( elementName -> new ElementImpl( elementName, null ) )
				.collect( Collectors.toUnmodifiableList() );
	}

	@Override
	public ElementInfoWithContent getElement( String elementName ) throws ZOSException
	{
		// Logged before the call, so a failed read is still counted.
		DFSCallLogger.logDFSRead();
		// The content stream is wrapped and handed over; the caller owns and closes it.
		return new ElementImpl( elementName, IOUtils.wrap( StratusClientAPI.getElement( getElementJson( elementName ) ) ) );
	}

	@Override
	public OutputStream putElement( String elementName ) throws ZOSException
	{
		DFSCallLogger.logDFSWrite();
		// Unlike replaceElement, this request carries no overwrite flag.
		return IOUtils.wrap( StratusClientAPI.putElement( getElementJson( elementName ) ) );
	}

	@Override
	public OutputStream replaceElement( String elementName ) throws ZOSException
	{
		DFSCallLogger.logDFSWrite();
		return IOUtils.wrap( StratusClientAPI.putElement( getElementJson( elementName ).put( "overwrite", true ) ) );
	}

	@Override
	public void deleteElement( String elementName ) throws ZOSException
	{
		StratusClientAPI.removeElement( getElementJson( elementName ) );
	}

	@Override
	public ObjectInfoWithContent mergeElements( String elementName ) throws ZOSException
	{
		return mergeElements( elementName, false );
	}

	@Override
	public ObjectInfoWithContent mergeElements( String elementName, boolean ignoreMissing ) throws ZOSException
	{
		return mergeElements( elementName, ignoreMissing, 0L );
	}

	/**
	 * An element still being written is waited for until the timeout; after that it is missing.
	 */
	@Override
	public ObjectInfoWithContent mergeElements( String elementName, boolean ignoreMissing, long timeoutInMilliSeconds ) throws ZOSException
	{
		DFSCallLogger.logDFSRead();
		// ignoreMissing and the timeout travel as extra fields on the element request, e.g. true
		// and 5000 add both keys to the JSON.
		return ObjectImpl.wrap( StratusClientAPI.mergeElements(
				getElementJson( elementName ).put( "ignoreMissing", ignoreMissing ).put( "timeoutInMilliSeconds", timeoutInMilliSeconds ) ) );
	}

	private JSONObject getContainerJson()
	{
		// A new JSONObject on every call, so fields one operation adds never leak into the next;
		// the version pins each call to the container version this object was built with.
		return new JSONObject().put( "containerName", getContainerName() ).put( "bucketName", encapsulatingZOSContainer.getBucketName() )
				.put( "containerVersion", getVersion() );
	}

	private JSONObject getElementJson( String elementName )
	{
		// A null element name throws NullPointerException before any client call.
		return getContainerJson().put( "elementName", Objects.requireNonNull( elementName ) );
	}

	/**
	 * A ttl of zero or less is omitted.
	 */
	static JSONObject getCreateContainerJson( String containerName, String bucketName, ContainerCreateConfigImpl containerCreateConfig )
	{
		JSONObject containerJson = new JSONObject().put( "containerName", containerName ).put( "bucketName", bucketName );
		// e.g. a ttl of 3600 is sent, while 0 or -5 leave the key out.
		if( containerCreateConfig.getTTL() > 0L )
		{
			containerJson.put( "ttl", containerCreateConfig.getTTL() );
		}
		return containerJson;
	}

	/**
	 * A null or blank version is omitted, and retrieveMeta is sent only when it is set.
	 */
	static JSONObject getFetchContainerJson( String containerName, String bucketName, ContainerFetchConfigImpl containerFetchConfig )
	{
		JSONObject containerJson = new JSONObject().put( "containerName", containerName ).put( "bucketName", bucketName );
		// e.g. null and "  " both leave the version out, while "v2" adds containerVersion.
		if( containerFetchConfig.getVersion() != null && !containerFetchConfig.getVersion().isBlank() )
		{
			containerJson.put( "containerVersion", containerFetchConfig.getVersion() );
		}
		// retrieveMeta false and unset look the same to the receiver, as the key is absent in
		// both.
		if( containerFetchConfig.isRetrieveMeta() )
		{
			containerJson.put( "retrieveMeta", true );
		}
		return containerJson;
	}

	/**
	 * Plain holder of an element name and, for getElement, its content stream.
	 */
	private static class ElementImpl implements ElementInfoWithContent
	{
		private final String		elementName;
		private final InputStream	elementContent;

		ElementImpl( String elementName, InputStream elementContent )
		{
			this.elementName = elementName;
			this.elementContent = elementContent;
		}

		@Override
		public String getElementName()
		{
			return elementName;
		}

		@Override
		public InputStream getElementContent()
		{
			return elementContent;
		}
	}
}
