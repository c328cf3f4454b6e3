/*
 * Shared option storage for the storage configs: each subclass binds T to its own config interface
 * so chained setters keep that type, and unset options stay 0, null or false.
 */
package zoho.internal.commons.file.startus.config;

/**
 * Holds the options of every storage config. Each setter returns the config itself, as the
 * interface type T that the config implements.
 */
@SuppressWarnings( "unchecked" )
public abstract class ConfigImpl<T>
{
	private long	ttl;
	private String	version;
	private boolean	retrieveMeta;
	private boolean	overwriteExisting;

	public T setTTL( long ttl )
	{
		this.ttl = ttl;
		// The cast is unchecked at runtime; it matches because each subclass implements the T it
		// passes, e.g. ContainerCreateConfigImpl is a ContainerCreateConfig.
		return (T) this;
	}

	public T setVersion( String version )
	{
		this.version = version;
		return (T) this;
	}

	public T setRetrieveMeta( boolean retrieveMeta )
	{
		this.retrieveMeta = retrieveMeta;
		return (T) this;
	}

	public T setOverwriteExisting( boolean overwriteExisting )
	{
		this.overwriteExisting = overwriteExisting;
		return (T) this;
	}

	public long getTTL()
	{
		return ttl;
	}

	public String getVersion()
	{
		return version;
	}

	public boolean isRetrieveMeta()
	{
		return retrieveMeta;
	}

	public boolean isOverwriteExisting()
	{
		return overwriteExisting;
	}
}
