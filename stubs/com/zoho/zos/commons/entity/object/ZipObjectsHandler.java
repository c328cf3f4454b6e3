/* Stand-in for the object storage SDK's zip hook (outside code, not served by any registry): names each object's entry and picks the objects zipped. */
package com.zoho.zos.commons.entity.object;

public interface ZipObjectsHandler
{
	String objectKeyProvider(ZOSObject object);

	boolean handleObject(ZOSObject object);
}
