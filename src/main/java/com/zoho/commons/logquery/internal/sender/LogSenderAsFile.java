/*
 * Describes an upload of a batch of records to the upload endpoint as one newline-delimited JSON
 * body. Because getEntity is not null, LQHttpHandler.executePost puts the signed app id and log
 * type in the query string and sends the records as the body.
 */
package com.zoho.commons.logquery.internal.sender;

import com.zoho.commons.logquery.data.LogRecord;
import com.zoho.commons.logquery.exception.LQException;
import com.zoho.commons.logquery.internal.LQConstants;
import com.zoho.queue.shaded.org.apache.http.HttpEntity;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The records as one file, a JSON record a line, uploaded for the app and log type.
 */
public class LogSenderAsFile extends LogSenderResource implements HttpCaller {

	LogSenderAsFile(String appID, String logType, List<LogRecord> recordList) {
		super(appID, logType, recordList);
	}

	@Override
	public Map<String, String> getParams() throws LQException {
		Map<String, String> params = new HashMap<>();
		params.put(LQConstants.LQApiParamKey.APP_ID.getKey(), appID);
		params.put("logtype", logType);
		// Signed last, so the signature covers both parameters.
		return addISCSignature(params);
	}

	@Override
	public Map<String, String> getHeaders() {
		return Map.of("Content-Type", "application/x-ndjson");
	}

	@Override
	public HttpEntity getEntity() {
		// Built once per getEntity call; each getContent call then opens a fresh stream over the
		// same bytes. Two records give {...}\n{...} with no trailing newline, and an empty list
		// gives an empty body.
		byte[] content = recordList.stream().map(record -> record.getJson().toString()).collect(Collectors.joining("\n")).getBytes(StandardCharsets.UTF_8);
		return () -> new ByteArrayInputStream(content);
	}

	@Override
	public String getURL() {
		return LQConstants.Endpoint.UPLOAD.getURL();
	}
}
