/*
 * Adds a readable stream of the element's content to its name.
 */
package com.zoho.commons.file.stratus;

import java.io.InputStream;

public interface ElementInfoWithContent extends ElementInfo
{
	public InputStream getElementContent();
}
