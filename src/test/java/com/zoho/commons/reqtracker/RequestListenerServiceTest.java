/*
 * Checks that the request listener service calls preProcess on each registered listener class when
 * a request starts and postProcess when it completes. Every listener sees the same config object,
 * and postProcess receives a tracked request holding that config, the status and timing. Requests
 * and responses are proxies that answer every call with one fixed value: the request answers with
 * the URI, the response with the status code.
 */
package com.zoho.commons.reqtracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RequestListenerServiceTest {

  /**
   * Holds the config objects and tracked requests the listeners receive, in call order.
   */
  static final List<Object> CALLS = new ArrayList<>();

  /** Records preProcess, then throws in postProcess. */
  public static class L1 implements RequestListener {
    public void preProcess(HttpServletRequest req, HttpServletResponse res, TrackerConfig config) {
      CALLS.add(config);
    }

    public void postProcess(HttpServletRequest req, HttpServletResponse res, TrackedRequest tracked) {
      // The throw shows that one listener's postProcess failure neither stops the other listener
      // nor fails complete.
      throw new IllegalStateException("listener failure");
    }
  }

  public static class L2 implements RequestListener {
    public void preProcess(HttpServletRequest req, HttpServletResponse res, TrackerConfig config) {
      CALLS.add(config);
    }

    public void postProcess(HttpServletRequest req, HttpServletResponse res, TrackedRequest tracked) {
      CALLS.add(tracked);
    }
  }

  private static <T> T answering(Class<T> type, Object answer) {
    // Every method on the proxy returns answer, so only methods whose return type fits it can be
    // called.
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> answer));
  }

  @BeforeEach
  void register() throws Exception {
    String prefix = RequestListenerServiceTest.class.getName();
    // L1 is listed twice but counts once, so a request yields three calls: L1 and L2 preProcess,
    // then L2 postProcess.
    RequestListenerService.registerDefaultListeners(prefix + "$L1," + prefix + "$L2," + prefix + "$L1");
    CALLS.clear();
  }

  @Test
  void eachListenerClassOnceSeesConfigAndTrackedRequest() throws Exception {
    // A class that is not a RequestListener is refused, and the registration from register() stays
    // in force.
    assertThrows(IllegalArgumentException.class, () -> RequestListenerService.registerDefaultListeners("java.lang.String"));
    long before = System.currentTimeMillis();
    RequestListenerService.start(answering(HttpServletRequest.class, "/app/orders"), null);
    // The 20 ms pause lets the test require timeTaken of at least 20.
    Thread.sleep(20);
    RequestListenerService.complete(null, answering(HttpServletResponse.class, 201));

    assertEquals(3, CALLS.size());
    assertSame(CALLS.get(0), CALLS.get(1));
    TrackedRequest tracked = (TrackedRequest) CALLS.get(2);
    assertSame(CALLS.get(0), tracked.getTrackerConfig());
    assertEquals(201, tracked.getStatus());
    assertTrue(tracked.getStartTime() >= before && tracked.getTimeTaken() >= 20);
  }

  @Test
  void skippedUrisAreNotTracked() {
    // Each of these URIs is skipped, so no listener records anything.
    for (String uri : List.of("/ping", "/x/app.js", "/_app/health")) {
      RequestListenerService.start(answering(HttpServletRequest.class, uri), null);
      RequestListenerService.complete(null, answering(HttpServletResponse.class, 200));
    }
    assertEquals(List.of(), CALLS);
  }
}
