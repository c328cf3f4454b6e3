/*
 * Interface for observers of request tracking: each callback is handed the servlet request and
 * response together with the tracking object for its stage, a TrackerConfig before and a
 * TrackedRequest after.
 */
package com.zoho.commons.reqtracker;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Told of each tracked request: before tracking starts, with the config it may set, and after
 * the request completes, with what was tracked.
 */
public interface RequestListener {

  void preProcess(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse,
                  TrackerConfig trackerConfig);

  void postProcess(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse,
                   TrackedRequest trackedRequest);
}
