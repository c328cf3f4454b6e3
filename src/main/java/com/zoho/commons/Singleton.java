package com.zoho.commons;

/**
 * Marks a class that has one instance, held by a {@link SingletonEncapsulate}.
 */
public interface Singleton
{
}
