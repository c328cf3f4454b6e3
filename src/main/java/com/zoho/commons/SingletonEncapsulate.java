/*
 * Builds a value once, on first demand, and hands that same value to every later caller of the
 * holder.
 */
package com.zoho.commons;

import java.util.function.Supplier;

public final class SingletonEncapsulate<T>
{
	private volatile T instance;

	private SingletonEncapsulate()
	{
	}

	public static <T> SingletonEncapsulate<T> newInstance()
	{
		return new SingletonEncapsulate<>();
	}

	/**
	 * The supplier runs once, under a lock; every call gives that one instance.
	 */
	public T initializeIfNotAndGet(Supplier<T> supplier)
	{
		T result = instance;
		if (result == null)
		{
			synchronized (this)
			{
				// The field is read again under the lock, because another thread may have set it
				// while this one waited.
				result = instance;
				if (result == null)
				{
					instance = result = supplier.get();
				}
			}
		}
		return result;
	}
}
