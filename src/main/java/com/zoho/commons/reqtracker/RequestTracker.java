/*
 * Ties one TrackedRequest to the serving thread through a ThreadLocal: startTracking creates it,
 * and completeTracking detaches it and stamps the response status, so both calls must run on that
 * thread.
 */
package com.zoho.commons.reqtracker;

import javax.servlet.http.HttpServletResponse;

/**
 * Tracks the request being served on the current thread.
 */
public final class RequestTracker {

  private static final ThreadLocal<TrackedRequest> CURRENT_REQUEST = new ThreadLocal<>();

  private RequestTracker() {
  }

  public static void startTracking(TrackerConfig trackerConfig) {
    CURRENT_REQUEST.set(new TrackedRequest(trackerConfig));
  }

  /**
   * Ends tracking on this thread; null where none was started.
   */
  public static TrackedRequest completeTracking(HttpServletResponse httpServletResponse) {
    TrackedRequest trackedRequest = CURRENT_REQUEST.get();
    if (trackedRequest != null) {
      // Removing first leaves the thread clear for its next request even if reading the status
      // throws.
      CURRENT_REQUEST.remove();
      trackedRequest.complete(httpServletResponse.getStatus());
    }
    return trackedRequest;
  }
}
