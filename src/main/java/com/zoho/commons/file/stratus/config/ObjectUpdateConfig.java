/*
 * Joins TTLConfig and VersionConfig, each parameterized with ObjectUpdateConfig itself, and
 * newInstance returns a new ObjectUpdateConfigImpl.
 */
package com.zoho.commons.file.stratus.config;

import zoho.internal.commons.file.startus.config.ObjectUpdateConfigImpl;

public interface ObjectUpdateConfig  extends TTLConfig<ObjectUpdateConfig>, VersionConfig<ObjectUpdateConfig>{

	public static ObjectUpdateConfig newInstance() {
		return new ObjectUpdateConfigImpl();
	}

}
