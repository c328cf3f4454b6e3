/*
 * Fetch options with nothing beyond the inherited ones, such as version and retrieveMeta.
 */
package zoho.internal.commons.file.startus.config;

import com.zoho.commons.file.stratus.config.ContainerFetchConfig;

public class ContainerFetchConfigImpl extends ConfigImpl<ContainerFetchConfig> implements ContainerFetchConfig
{
}
