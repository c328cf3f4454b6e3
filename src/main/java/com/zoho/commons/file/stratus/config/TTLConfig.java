/*
 * A fluent setter for an object's time to live, returning T so calls chain.
 */
package com.zoho.commons.file.stratus.config;

public interface TTLConfig<T> {

	/**
	 * The time to live, in seconds; zero or less leaves it unset.
	 */
	public T setTTL(long ttl);
}
