/*
 * Implements QueryBuilder by passing each setting to an LQQueryImpl.Builder and returning itself.
 * search builds and validates the query once, then sends it as GET requests and adds every record
 * of each page to one list. Between pages, the query's fetch count is raised before the next
 * request.
 */
package com.zoho.commons.logquery.internal;

import com.zoho.commons.logquery.QueryBuilder;
import com.zoho.commons.logquery.data.LogRecord;
import com.zoho.commons.logquery.data.LogRecordImpl;
import com.zoho.commons.logquery.exception.LQException;
import com.zoho.commons.logquery.internal.project.ProjectParamsImpl;
import com.zoho.commons.logquery.internal.sender.LQHttpHandler;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryBuilderImpl implements QueryBuilder {

  private final LQQueryImpl.Builder builder;

  private QueryBuilderImpl(ProjectParamsImpl project) {
    this.builder = LQQueryImpl.builder(project);
  }

  public static QueryBuilderImpl instance(ProjectParamsImpl project) {
    return new QueryBuilderImpl(project);
  }

  @Override
  public QueryBuilder query(String query) {
    builder.query(query);
    return this;
  }

  @Override
  public QueryBuilder withLogsPerFetch(int noOfLogsPerFetch) {
    builder.withLogsPerFetch(noOfLogsPerFetch);
    return this;
  }

  @Override
  public QueryBuilder withPageId(Integer pageId) {
    builder.withPageId(pageId);
    return this;
  }

  @Override
  public QueryBuilder fromDate(LocalDateTime fromDate) {
    builder.fromDate(fromDate);
    return this;
  }

  @Override
  public QueryBuilder toDate(LocalDateTime toDate) {
    builder.toDate(toDate);
    return this;
  }

  @Override
  public QueryBuilder withResponseType(LQConstants.QueryType responseType) {
    builder.withResponseType(responseType);
    return this;
  }

  @Override
  public QueryBuilder withOrder(LQConstants.QuerySortOrder order) {
    builder.withOrder(order);
    return this;
  }

  @Override
  public List<LogRecord> search() throws LQException {
    LQQueryImpl query = builder.build();
    query.validate();
    List<LogRecord> records = new ArrayList<>();
    while (true) {
      JSONObject response = LQHttpHandler.executeGet(query);
      // equals compares against a boxed int, so the check passes only when the JSON holds an
      // Integer equal to 6001. A failure on a later page throws, and the records already gathered
      // are lost.
      if (!response.get("ErrorCode").equals(LQConstants.SuccessCode.SEARCH.getValue())) {
        throw new LQException((String) response.get("Message"));
      }
      JSONArray page = response.getJSONArray("result");
      for (Object record : page) {
        // Each result item must be a JSON object; any other item throws ClassCastException.
        records.add(new LogRecordImpl((JSONObject) record));
      }
      // The loop stops when a page id was set, or when a page is empty or shorter than
      // logsPerFetch. For example, with 100 per fetch, pages of 100, 100 and 40 take three
      // requests and return 240 records. A last page of exactly 100 needs one more request, which
      // comes back empty.
      if (query.isSingleFetch() || page.isEmpty() || page.length() < query.getLogsPerFetch()) {
        return records;
      }
      query.incrementFetchCount();
    }
  }
}
