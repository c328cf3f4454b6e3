/*
 * Joins the VersionConfig and MetaDataRetrieveConfig interfaces, each parameterized with
 * ContainerFetchConfig itself, and newInstance returns a new ContainerFetchConfigImpl.
 */
package com.zoho.commons.file.stratus.config;

import zoho.internal.commons.file.startus.config.ContainerFetchConfigImpl;

public interface ContainerFetchConfig extends VersionConfig<ContainerFetchConfig>, MetaDataRetrieveConfig<ContainerFetchConfig> {

	public static ContainerFetchConfig newInstance() {
		return new ContainerFetchConfigImpl();
	}

}
