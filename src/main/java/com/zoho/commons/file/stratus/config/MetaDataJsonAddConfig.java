/*
 * A fluent setter for JSON metadata that returns the config type T, so calls chain.
 */
package com.zoho.commons.file.stratus.config;

import org.json.JSONObject;

public interface MetaDataJsonAddConfig<T> {

	public T setMetaData(JSONObject metaData);
}
