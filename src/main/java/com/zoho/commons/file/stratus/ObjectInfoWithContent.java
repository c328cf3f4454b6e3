/*
 * An object's info paired with a stream of its content.
 */
package com.zoho.commons.file.stratus;

import java.io.InputStream;

public interface ObjectInfoWithContent extends ObjectInfo
{
	public InputStream getContentStream();
}
