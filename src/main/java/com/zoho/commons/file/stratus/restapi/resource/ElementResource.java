/*
 * A resource one level below a container: bucket, then container, then element.
 */
package com.zoho.commons.file.stratus.restapi.resource;

public interface ElementResource extends ContainerResource
{
	String getElementName();
}
