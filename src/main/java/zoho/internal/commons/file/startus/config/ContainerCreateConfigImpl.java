/*
 * Container creation options: the inherited ttl and other settings plus JSON metadata, with
 * setters returning ContainerCreateConfig for chaining.
 */
package zoho.internal.commons.file.startus.config;

import com.zoho.commons.file.stratus.config.ContainerCreateConfig;

import org.json.JSONObject;

public class ContainerCreateConfigImpl extends ConfigImpl<ContainerCreateConfig> implements ContainerCreateConfig
{
	private JSONObject metaData;

	@Override
	public ContainerCreateConfig setMetaData( JSONObject metaData )
	{
		this.metaData = metaData;
		return this;
	}

	public JSONObject getMetaData()
	{
		return metaData;
	}
}
