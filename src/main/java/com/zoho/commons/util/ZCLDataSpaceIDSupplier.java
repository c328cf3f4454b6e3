/*
 * Eagerly created singleton that holds no state and asks ServiceInfoHolder for the dataspace name
 * afresh on every call.
 */
package com.zoho.commons.util;

/**
 * The id under which the library's tables record the current dataspace.
 */
public final class ZCLDataSpaceIDSupplier {

	private static final ZCLDataSpaceIDSupplier INSTANCE = new ZCLDataSpaceIDSupplier();

	private ZCLDataSpaceIDSupplier() {
	}

	public static ZCLDataSpaceIDSupplier getInstance() {
		return INSTANCE;
	}

	/** The using service's current dataspace name. */
	public String getZCLDataspaceID() {
		return ServiceInfoHolder.getDataspaceName();
	}
}
