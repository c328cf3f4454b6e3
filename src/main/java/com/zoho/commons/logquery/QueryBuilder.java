/*
 * A fluent builder for a log search. Each setter returns the builder so calls chain, and search
 * sends the request and gathers the matching records. In the implementation, the setters only
 * record their values and nothing is sent until search is called.
 */
package com.zoho.commons.logquery;

import com.zoho.commons.logquery.data.LogRecord;
import com.zoho.commons.logquery.exception.LQException;
import com.zoho.commons.logquery.internal.LQConstants;

import java.time.LocalDateTime;
import java.util.List;

/**
 * A search over the project's records: the query, the time range, and how the results are fetched.
 */
public interface QueryBuilder {

	QueryBuilder query(String query);

	QueryBuilder withLogsPerFetch(int noOfLogsPerFetch);

	/**
	 * Fetches only this 1-based page of logsPerFetch records.
	 */
	QueryBuilder withPageId(Integer pageId);

	QueryBuilder fromDate(LocalDateTime fromDate);

	QueryBuilder toDate(LocalDateTime toDate);

	QueryBuilder withResponseType(LQConstants.QueryType responseType);

	QueryBuilder withOrder(LQConstants.QuerySortOrder order);

	/**
	 * Without a page id, fetches page after page until one comes back short.
	 */
	List<LogRecord> search() throws LQException;
}
