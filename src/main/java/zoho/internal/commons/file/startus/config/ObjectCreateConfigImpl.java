/*
 * Object creation options: the inherited settings plus metadata kept as a plain string, returned
 * as ObjectCreateConfig for chaining.
 */
package zoho.internal.commons.file.startus.config;

import com.zoho.commons.file.stratus.config.ObjectCreateConfig;

public class ObjectCreateConfigImpl extends ConfigImpl<ObjectCreateConfig> implements ObjectCreateConfig
{
	private String metaData;

	@Override
	public ObjectCreateConfig setMetaData( String metaData )
	{
		this.metaData = metaData;
		return this;
	}

	public String getMetaData()
	{
		return metaData;
	}
}
