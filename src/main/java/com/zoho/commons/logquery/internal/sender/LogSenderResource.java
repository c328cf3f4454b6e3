/*
 * Holds one batch of log records together with its app ID and log type, and a static factory
 * builds the concrete resource for the given upload type. Senders read the protected fields after
 * construction.
 */
package com.zoho.commons.logquery.internal.sender;

import com.google.common.base.Preconditions;
import com.zoho.commons.logquery.data.LogRecord;
import com.zoho.commons.logquery.internal.LQConstants;

import java.util.List;

public abstract class LogSenderResource {

	protected final String appID ; 
	protected final String logType ;
	
	protected final List<LogRecord> recordList;
	
	public static LogSenderResource getSenderResource(String appID, String logType, List<LogRecord> recordList, LQConstants.ProjectUploadType uploadType) {
		
		switch (uploadType) {
			case FILE:
				return new LogSenderAsFile(appID, logType, recordList);
				
			case ZQUEUE:
				return new ZQueueLogSenderResource(appID, logType, recordList);					
	
			// Any upload type other than FILE or ZQUEUE throws IllegalStateException.
			default:
				throw new IllegalStateException();
		}
	}
	
	public LogSenderResource(String appID, String logType, List<LogRecord> recordList) {
		
		// Null or blank IDs and a null or empty list fail with IllegalArgumentException. The list
		// reference is kept as given, not copied.
		Preconditions.checkArgument( appID != null && ! appID.isBlank() );
		Preconditions.checkArgument( logType != null && ! logType.isBlank() );
		Preconditions.checkArgument( recordList != null && ! recordList.isEmpty() );
		
		this.appID = appID;
		this.logType = logType;
		this.recordList = recordList;
	}
	
}
