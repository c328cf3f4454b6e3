/*
 * Object update options; every setting is inherited from ConfigImpl.
 */
package zoho.internal.commons.file.startus.config;

import com.zoho.commons.file.stratus.config.ObjectUpdateConfig;

public class ObjectUpdateConfigImpl extends ConfigImpl<ObjectUpdateConfig> implements ObjectUpdateConfig
{
}
