/* Stand-in for the object storage SDK's component registry (outside code, not served by any registry): one instance per component class. */
package com.zoho.zos.sdk.application;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ComponentRegistry
{
	private static final Map<Class<?>, Object> COMPONENTS = new ConcurrentHashMap<>();

	private ComponentRegistry()
	{
	}

	public static <T> T resolve(Class<T> componentType)
	{
		return componentType.cast(COMPONENTS.computeIfAbsent(componentType, type -> {
			try
			{
				return type.getDeclaredConstructor().newInstance();
			}
			catch (ReflectiveOperationException e)
			{
				throw new IllegalStateException("Cannot create " + type.getName(), e);
			}
		}));
	}
}
