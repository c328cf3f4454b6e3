/*
 * A fluent setter for a version string that returns the config type T, so calls chain.
 */
package com.zoho.commons.file.stratus.config;

public interface VersionConfig<T> {

	public T setVersion(String version);
}
