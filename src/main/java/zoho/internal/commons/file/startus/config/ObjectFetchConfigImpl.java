/*
 * Object fetch options; every setting comes from ConfigImpl.
 */
package zoho.internal.commons.file.startus.config;

import com.zoho.commons.file.stratus.config.ObjectFetchConfig;

public class ObjectFetchConfigImpl extends ConfigImpl<ObjectFetchConfig> implements ObjectFetchConfig
{
}
