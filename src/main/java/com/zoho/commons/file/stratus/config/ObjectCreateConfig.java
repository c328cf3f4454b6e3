/*
 * Joins the TTL, string metadata-add and overwrite-existing config interfaces, each parameterized
 * with ObjectCreateConfig itself, and newInstance returns a new ObjectCreateConfigImpl.
 */
package com.zoho.commons.file.stratus.config;

import zoho.internal.commons.file.startus.config.ObjectCreateConfigImpl;

public interface ObjectCreateConfig extends TTLConfig<ObjectCreateConfig>, MetaDataStringAddConfig<ObjectCreateConfig>, OverwriteExistingConfig<ObjectCreateConfig>{

	public static ObjectCreateConfig newInstance() {
		return new ObjectCreateConfigImpl();
	}

}
