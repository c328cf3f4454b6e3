package com.zoho.commons.reqtracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Attributes the listeners set before tracking starts; the TrackedRequest carries them to
 * postProcess.
 */
public class TrackerConfig {

  private final Map<String, Object> attributes = new HashMap<>();

  private TrackerConfig() {
  }

  public static TrackerConfig newInstance() {
    return new TrackerConfig();
  }

  public void setAttribute(String name, Object value) {
    attributes.put(name, value);
  }

  public Object getAttribute(String name) {
    return attributes.get(name);
  }
}
