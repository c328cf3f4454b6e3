/*
 * A type that can check itself and answer whether it passes.
 */
package com.zoho.commons;

public interface Validates
{
	boolean validate();
}
