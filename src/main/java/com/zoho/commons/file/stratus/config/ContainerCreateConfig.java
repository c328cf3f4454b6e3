/*
 * Joins the TTLConfig and MetaDataJsonAddConfig interfaces, each parameterized with
 * ContainerCreateConfig itself, and newInstance returns a new ContainerCreateConfigImpl.
 */
package com.zoho.commons.file.stratus.config;

import zoho.internal.commons.file.startus.config.ContainerCreateConfigImpl;

public interface ContainerCreateConfig extends TTLConfig<ContainerCreateConfig>, MetaDataJsonAddConfig<ContainerCreateConfig>{

	public static ContainerCreateConfig newInstance() {
		return new ContainerCreateConfigImpl();
	}

}
