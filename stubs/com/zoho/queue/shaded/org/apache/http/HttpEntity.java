/* Stand-in for the HTTP library's request entity (outside code, not served by any registry): the content a request carries. */
package com.zoho.queue.shaded.org.apache.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * Apache HttpCore's HttpEntity also declares getContentLength, getContentType, isRepeatable,
 * isStreaming and writeTo; only getContent is here.
 */
public interface HttpEntity
{
	/** A new stream over the content at each call. */
	InputStream getContent() throws IOException;
}
