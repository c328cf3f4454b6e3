/*
 * Configuration object made only through newInstance; it holds no fields, so every instance is
 * alike.
 */
package com.zoho.commons.reqtracker;

/**
 * What the listeners are handed before tracking starts; the TrackedRequest carries it to
 * postProcess.
 */
public class TrackerConfig {

  private TrackerConfig() {
  }

  public static TrackerConfig newInstance() {
    return new TrackerConfig();
  }
}
