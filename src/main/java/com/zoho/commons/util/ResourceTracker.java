/*
 * Process-wide concurrent set of open resources: add on open, remove on close, and whatever
 * remains in a snapshot was never closed.
 */
package com.zoho.commons.util;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the resources that are open, so that one left open can be found.
 */
public final class ResourceTracker {

	private static final Set<Object> OPEN_RESOURCES = ConcurrentHashMap.newKeySet();

	private ResourceTracker() {
	}

	public static void openResource(Object resource) {
		OPEN_RESOURCES.add(resource);
	}

	public static void closeResource(Object resource) {
		OPEN_RESOURCES.remove(resource);
	}

	public static Set<Object> getOpenResources() {
		// Immutable snapshot: later opens and closes don't change the returned set.
		return Set.copyOf(OPEN_RESOURCES);
	}
}
