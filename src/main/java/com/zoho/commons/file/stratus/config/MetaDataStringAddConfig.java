/*
 * A fluent setter for metadata given as a string, returning T so calls chain.
 */
package com.zoho.commons.file.stratus.config;

public interface MetaDataStringAddConfig<T> {

	public T setMetaData(String metaData);
}
