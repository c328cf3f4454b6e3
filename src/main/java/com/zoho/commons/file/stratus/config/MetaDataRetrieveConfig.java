/*
 * A fluent flag for whether metadata is retrieved, returning T so calls chain.
 */
package com.zoho.commons.file.stratus.config;

public interface MetaDataRetrieveConfig<T> {

	public T setRetrieveMeta(boolean retrieveMeta);
}
