/*
 * A fluent flag for whether an existing object may be overwritten, returning T.
 */
package com.zoho.commons.file.stratus.config;

public interface OverwriteExistingConfig<T> {

	public T setOverwriteExisting(boolean overwriteExisting);
}
