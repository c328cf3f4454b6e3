/*
 * Resolves a handler interface to the first provider ServiceLoader finds on the class path, in the
 * loader's order.
 */
package com.zoho.commons.util.handler;

import com.zoho.commons.exception.ZCLException;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * Finds the implementation that the using service provides for a {@link Handles} type, declared the
 * java.util.ServiceLoader way (META-INF/services/&lt;type name&gt;).
 */
public final class HandlerService
{
	private HandlerService()
	{
	}

	/**
	 * Gives null for a missing implementation when {@code isOptional}, else throws ZCLException.
	 */
	public static Handles getHandlerInstance(Class<? extends Handles> handlerType, boolean isOptional)
	{
		// A fresh loader per call means nothing is cached: every call builds a new provider
		// object.
		Iterator<? extends Handles> it = ServiceLoader.load(handlerType).iterator();
		if (it.hasNext())
		{
			// Any further providers are ignored.
			return it.next();
		}
		if (isOptional)
		{
			return null;
		}
		throw new ZCLException("[ZCL] No implementation provided for " + handlerType.getName());
	}
}
