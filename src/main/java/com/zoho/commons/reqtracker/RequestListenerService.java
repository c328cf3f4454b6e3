/*
 * Fans each servlet request out to a shared static list of registered listeners, wrapped around
 * request tracking. start skips the request when no listener is registered or the URI matches the
 * skip pattern. Otherwise it builds a fresh TrackerConfig, lets every listener adjust it in
 * preProcess, and then starts tracking with it. complete ends tracking and hands the resulting
 * TrackedRequest to postProcess on every listener. Only one instance of each concrete listener
 * class is kept.
 */
package com.zoho.commons.reqtracker;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RequestListenerService {

  private static final Logger LOGGER = Logger.getLogger(RequestListenerService.class.getName());
  /**
   * The URI is skipped when it ends in one of the listed file extensions or equals one of three
   * fixed health or ping paths; the extension is compared case-insensitively. matches() must cover
   * the whole URI, so "/img/logo.PNG" is skipped but "/logo.png/edit" is tracked.
   */
  private static final Pattern URL_SKIP_PATTERN = Pattern.compile("(([^\\s]+(\\.(?i)(js|jpeg|png|ls|swf|css|ps|pdf|jpg|doc|docx|gif|dwr|mp3|txt|xml|xls|bmp|rar|java|svg|exe|xlsx|zip|vce|ico|otf|woff|ttf|woff2))$))|(^\\/_app\\/health$)|(^\\/login\\/servercheck.jsp$)|(^\\/ping$)");

  /**
   * A CopyOnWriteArrayList lets notification iterate over a snapshot while another thread
   * registers a listener.
   */
  private static final List<RequestListener> REQUEST_LISTENERS = new CopyOnWriteArrayList<>();

  private RequestListenerService() {
    // hide default constructor
  }

  public static void start(HttpServletRequest httpServletRequest, HttpServletResponse
          httpServletResponse) {
    // Checking for an empty list first avoids running the regex when nothing is listening.
    if (REQUEST_LISTENERS.isEmpty() || URL_SKIP_PATTERN.matcher(httpServletRequest.getRequestURI())
            .matches()) {
      return;
    }
    TrackerConfig trackerConfig = TrackerConfig.newInstance();
    // Listeners run before startTracking so their changes to the config are in place when tracking
    // begins. Exceptions from preProcess are not caught, so one of them aborts start before
    // tracking starts.
    notifyPreProcess(httpServletRequest, httpServletResponse, trackerConfig);
    RequestTracker.startTracking(trackerConfig);
  }

  public static void complete(HttpServletRequest httpServletRequest, HttpServletResponse
          httpServletResponse) {
    // Listeners are notified only when completeTracking returns a non-null TrackedRequest.
    TrackedRequest trackedRequest = RequestTracker.completeTracking(httpServletResponse);
    if (trackedRequest != null) {
      notifyPostProcess(httpServletRequest, httpServletResponse, trackedRequest);
    }
  }

  /**
   * Synchronized so that two threads registering the same class cannot both pass the duplicate
   * check. Duplicates are detected by exact runtime class, not by equals, so a subclass counts as
   * distinct while a second instance of the same class is logged and dropped.
   */
  public static synchronized void registerListener(RequestListener requestListener) {

    Objects.requireNonNull(requestListener);
    if (REQUEST_LISTENERS.stream().anyMatch(registeredListener ->
                                                    requestListener.getClass()
                                                            .equals(registeredListener.getClass()))) {//No i18n
      LOGGER.log(Level.SEVERE, "{0} listener already registered. Hence ignoring",
                 requestListener.getClass().getName());
      return;
    }
    REQUEST_LISTENERS.add(requestListener);
  }

  public static void registerDefaultListeners(String defaultListenerClasses)
          throws ClassNotFoundException, InstantiationException, IllegalAccessException {

    // A null or blank argument registers nothing. Names are split on commas as given, so they must
    // not have spaces around the commas when passed to Class.forName.
    if (defaultListenerClasses != null && !defaultListenerClasses.isBlank()) {

      String[] listenerClasses = defaultListenerClasses.split(",");

      for (String listenerClass : listenerClasses) {
        Class<?> klass = Class.forName(listenerClass);
        // The type check before instantiation fails with IllegalArgumentException rather than a
        // cast error. Classes registered earlier in the loop stay registered.
        if (!RequestListener.class.isAssignableFrom(klass)) {
          throw new IllegalArgumentException(
                  listenerClass + " does not inherit " + RequestListener.class.getName());
        }
        // newInstance needs an accessible no-argument constructor.
        registerListener((RequestListener) klass.newInstance());
      }
    }
  }

  static void notifyPreProcess(HttpServletRequest httpServletRequest, HttpServletResponse
          httpServletResponse, TrackerConfig trackerConfig) {

    REQUEST_LISTENERS
            .forEach(requestListener -> requestListener
                    .preProcess(httpServletRequest, httpServletResponse, trackerConfig));
  }

  static void notifyPostProcess(HttpServletRequest httpServletRequest, HttpServletResponse
          httpServletResponse, TrackedRequest trackedRequest) {

    // Unlike preProcess, each postProcess call is guarded, so one failing listener is logged and
    // the remaining listeners still run.
    REQUEST_LISTENERS
            .forEach(requestListener -> {
              try {
                requestListener
                        .postProcess(httpServletRequest, httpServletResponse, trackedRequest);
              }
              catch (Exception e) {
                LOGGER.log(Level.SEVERE, e, () -> "[ZCL-ReqMetrics] Exception in listener notification :: " + requestListener.getClass().getName());//No i18n
              }
            });
  }
}
