/* Stand-in for the log client's log record (outside code, not served by any registry): its fields by name, in order. */
package com.zoho.logs.logclient.v2.json;

import java.util.LinkedHashMap;

public class ZLMap extends LinkedHashMap<String, Object>
{
}
