package com.zoho.commons.util.handler;

/**
 * Marks a type whose implementation the using service provides, found by {@link HandlerService}.
 */
public interface Handles
{
}
