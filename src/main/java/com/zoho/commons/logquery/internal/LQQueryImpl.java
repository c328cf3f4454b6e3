/*
 * Holds one log search request and turns it into HTTP parameters for a search call. Builder
 * collects the app id from the project, query text, date window, result type, sort order, page
 * size and an optional page number, then build copies them into a new instance. getParams formats
 * the dates and computes a result range either from a fixed page or from a fetch counter that
 * incrementFetchCount advances between calls, so repeated calls on one instance walk through
 * successive pages. getURL picks the endpoint from the result type, and validate should run before
 * either, since both dereference fields that may still be null.
 */
package com.zoho.commons.logquery.internal;

import com.google.common.base.Preconditions;
import com.zoho.commons.Validates;
import com.zoho.commons.logquery.exception.LQException;
import com.zoho.commons.logquery.internal.project.ProjectParamsImpl;
import com.zoho.commons.logquery.internal.sender.HttpCaller;
import com.zoho.queue.shaded.org.apache.http.HttpEntity;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

public class LQQueryImpl implements HttpCaller, Validates {
  
  /**
   * Dates are sent to minute precision, so seconds and nanoseconds of fromDate and toDate are
   * dropped.
   */
  private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
  private String lqAppId;
  private String query;
  private LocalDateTime fromDate;
  private LocalDateTime toDate;
  private LQConstants.QueryType queryType;
  private LQConstants.QuerySortOrder order = LQConstants.QuerySortOrder.ASC;
  private int logsPerFetch;
  /**
   * Counts fetches already made; it starts at zero, so the first unpaged range is 1 to
   * logsPerFetch.
   */
  private int fetchCount;
  private Integer pageId;
  
  private LQQueryImpl() {
    fetchCount = 0;
  }
  
  public static Builder builder(ProjectParamsImpl project) {
    return new Builder(project);
  }
  
  static final class Builder {

    private final String lqAppId;
    private String query;
    private LocalDateTime fromDate;
    private LocalDateTime toDate;
    private LQConstants.QueryType queryType;
    private LQConstants.QuerySortOrder order = LQConstants.QuerySortOrder.ASC;
    /**
     * Default page size is five logs when withLogsPerFetch is never called.
     */
    private int logsPerFetch = 5;
    private Integer pageId;

    Builder(ProjectParamsImpl project) {
      this.lqAppId = project.getLqAppId();      
    }

    public void query(String query) {
      Preconditions.checkArgument(query != null && !query.isBlank(), "Query Should Not be null.");
      this.query = query;
    }
    
    public void withLogsPerFetch(int noOfLogsPerFetch) {
      // Only the upper bound is checked here; validate repeats the same limit on the built object.
      Preconditions.checkArgument(noOfLogsPerFetch <= 1000, "Maximum Value of LogsPerFetch is 1000.");
      this.logsPerFetch = noOfLogsPerFetch;
    }
    
    public void withPageId(Integer pageId) {
      Preconditions.checkNotNull(pageId, "PageId Should Not be null.");
      this.pageId = pageId;
    }

    public void fromDate(LocalDateTime fromDate) {
      Preconditions.checkNotNull(fromDate, "FromDate Should Not be null.");
      this.fromDate = fromDate;
    }

    public void toDate(LocalDateTime toDate) {
      Preconditions.checkNotNull(toDate, "ToDate Should Not be null.");
      this.toDate = toDate;
    }
    
    public void withResponseType(LQConstants.QueryType responseType) {
      Preconditions.checkNotNull(responseType, "ResponseType Should Not be null.");
      this.queryType = responseType;
    }
    
    public void withOrder(LQConstants.QuerySortOrder order) {
      Preconditions.checkNotNull(order, "SortOrder should Not be null.");
      this.order = order;
    }

    /**
     * Copies values as they stand with no checks, so an incomplete builder yields an object that
     * fails only in validate or later.
     */
    public LQQueryImpl build() {
      LQQueryImpl queryImpl = new LQQueryImpl();
      queryImpl.lqAppId = this.lqAppId;
      queryImpl.query = this.query;
      queryImpl.order = this.order;
      queryImpl.fromDate = this.fromDate;
      queryImpl.toDate = this.toDate;
      queryImpl.queryType = this.queryType;
      queryImpl.logsPerFetch = this.logsPerFetch;
      queryImpl.pageId = this.pageId;
      return queryImpl;
    }
  }
  
  public String getLqAppId() {
    return lqAppId;
  }

  public String getQuery() {
    return query;
  }

  public LocalDateTime getFromDate() {
    return fromDate;
  }
  
  public LocalDateTime getToDate() {
    return toDate;
  }
  
  public LQConstants.QueryType getQueryType() {
    return queryType;
  }
  
  public int getLogsPerFetch() {
    return logsPerFetch;
  }
  
  void incrementFetchCount() {
    this.fetchCount++;
  }
  
  /**
   * A page id switches range calculation from the running counter to a fixed page, and fetchCount
   * is then ignored.
   */
  boolean isSingleFetch() {
    return pageId != null;
  }
  
  @Override
  public Map<String, String> getParams() throws LQException {
    Map<String,String> params = new HashMap<>();
    params.put(LQConstants.LQApiParamKey.APP_ID.getKey(), this.lqAppId);
    params.put(LQConstants.LQApiParamKey.QUERY.getKey(), this.query);
    // fromDate and toDate must be set or format throws NullPointerException, which is why validate
    // is expected to run first.
    params.put(LQConstants.LQApiParamKey.FROM_DATE_TIME.getKey(), this.fromDate.format(DATE_TIME_FORMATTER));
    params.put(LQConstants.LQApiParamKey.TO_DATE_TIME.getKey(), this.toDate.format(DATE_TIME_FORMATTER));
    params.put(LQConstants.LQApiParamKey.RANGE.getKey(), getRange());
    params.put(LQConstants.LQApiParamKey.ORDER.getKey(), this.order.getValue());
    return addISCSignature(params);
  }

  private String getRange() {
    // Fixed page: pageId 3 with logsPerFetch 5 gives (3-1)*5+1 = 11 and 3*5 = 15, so "11-15";
    // pageId 1 gives "1-5".
    if (isSingleFetch()) {
      return (((pageId - 1) * logsPerFetch) + 1) + "-" + (pageId * logsPerFetch);
    }
    // Running page: fetchCount 2 with logsPerFetch 5 gives 2*5+1 = 11 and 2*5+5 = 15, so "11-15",
    // the same window page 3 would give.
    return ((this.fetchCount * this.logsPerFetch) + 1) + "-" + ((this.fetchCount * this.logsPerFetch) + this.logsPerFetch);
  }
  
  @Override
  public Map<String, String> getHeaders() {
    // No extra headers or body are supplied; all request data goes in the parameter map.
    return null;
  }
  
  @Override
  public HttpEntity getEntity() throws IOException {
    return null;
  }
  
  @Override
  public String getURL() {
    // Throws NullPointerException if no response type was set on the builder.
    return this.queryType.getSearchUrl();
  }
  
  /**
   * Each failed check throws IllegalArgumentException or NullPointerException instead of returning
   * false, so the result is either true or an exception.
   */
  @Override
  public boolean validate() {
    Preconditions.checkArgument(query != null && !query.isBlank(), "Query Should Not be null.");
    Preconditions.checkArgument(lqAppId != null && !lqAppId.isBlank(), "LQ appId Should Not be null.");
    Preconditions.checkNotNull(fromDate, "FromDate Should Not be null.");
    Preconditions.checkNotNull(toDate, "ToDate Should Not be null.");
    // Strictly before: equal from and to dates also fail.
    Preconditions.checkArgument(fromDate.isBefore(toDate), "ToDate should not be before FromDate.");
    Preconditions.checkArgument(logsPerFetch <= 1000, "Maximum Value of LogsPerFetch is 1000.");
    Preconditions.checkNotNull(queryType, "ResponseType Should Not be null.");
    Preconditions.checkNotNull(order, "SortOrder should Not be null.");
    return true;
  }
}
