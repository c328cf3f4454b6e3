/*
 * Declares what a log project offers: builders for queries and log records, its association
 * manager, its name, id and associated log type names, and four put overloads that store one
 * record or a list of records under a log type, with or without an explicit upload type.
 */
package com.zoho.commons.logquery;

import com.zoho.commons.logquery.data.LogRecord;
import com.zoho.commons.logquery.data.LogRecordBuilder;
import com.zoho.commons.logquery.exception.LQException;
import com.zoho.commons.logquery.internal.LQConstants;

import java.util.List;
import java.util.Set;

public interface LQProject {

	QueryBuilder getQueryBuilder();

	LogRecordBuilder getLogRecordBuilder();

	AssociationManager getLogTypeAssociationManager();

	String getProjectName();

	Long getProjectId();

	Set<String> getAssociatedLogTypes();
	
	void put(LogType logtype, LogRecord logData, LQConstants.ProjectUploadType projectUploadType) throws LQException;

	void put(LogType logtype, LogRecord logData) throws LQException;

	void put(LogType logType, List<LogRecord> logDataList, LQConstants.ProjectUploadType projectUploadType) throws LQException;

	void put(LogType logType, List<LogRecord> logDataList) throws LQException;
	
}
