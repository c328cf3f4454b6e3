/*
 * Holds a batch of records for the queue upload type. It gives the app id and log type as a JSON
 * key, and the records as a JSON array.
 */
package com.zoho.commons.logquery.internal.sender;

import com.zoho.commons.logquery.data.LogRecord;
import com.zoho.commons.logquery.internal.LQConstants;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZQueueLogSenderResource extends LogSenderResource {

	ZQueueLogSenderResource(String appID, String logType, List<LogRecord> recordList) {
		super(appID, logType, recordList);
	}

	/**
	 * The key every record of this resource goes under: the app id and the log type.
	 */
	public JSONObject getKeyAsJson() {
		return new JSONObject().put(LQConstants.LQApiParamKey.APP_ID.getKey(), appID).put("logtype", logType);
	}

	public JSONArray getRecordAsJsonArray() {
		JSONArray records = new JSONArray();
		// Each record's getJson result is added in list order; an empty list gives an empty array.
		recordList.forEach(record -> records.put(record.getJson()));
		return records;
	}
}
