/*
 * Exposes the name of a container element.
 */
package com.zoho.commons.file.stratus;

public interface ElementInfo
{
	public String getElementName();
}
