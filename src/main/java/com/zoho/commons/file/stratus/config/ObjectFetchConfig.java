/*
 * Joins VersionConfig and MetaDataRetrieveConfig, each parameterized with ObjectFetchConfig
 * itself, and newInstance returns a new ObjectFetchConfigImpl.
 */
package com.zoho.commons.file.stratus.config;

import zoho.internal.commons.file.startus.config.ObjectFetchConfigImpl;

public interface ObjectFetchConfig extends VersionConfig<ObjectFetchConfig>, MetaDataRetrieveConfig<ObjectFetchConfig>{

	public static ObjectFetchConfig newInstance() {
		return new ObjectFetchConfigImpl();
	}

}
