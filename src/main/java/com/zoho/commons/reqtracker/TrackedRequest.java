/*
 * Timing record for one request: the start time is taken when the object is built, and complete
 * fills in the elapsed time and status, so both read as zero before complete runs.
 */
package com.zoho.commons.reqtracker;

/**
 * One tracked request: its config, when it started (epoch milliseconds), its time taken
 * (milliseconds) and the response status.
 */
public class TrackedRequest {

  private final TrackerConfig trackerConfig;
  private final long          startTime = System.currentTimeMillis();
  private long                timeTaken;
  private int                 status;

  TrackedRequest(TrackerConfig trackerConfig) {
    this.trackerConfig = trackerConfig;
  }

  void complete(int status) {
    // Elapsed milliseconds, e.g. built at 1000 and completed at 1250 gives 250.
    this.timeTaken = System.currentTimeMillis() - startTime;
    this.status = status;
  }

  public TrackerConfig getTrackerConfig() {
    return trackerConfig;
  }

  public long getStartTime() {
    return startTime;
  }

  public long getTimeTaken() {
    return timeTaken;
  }

  public int getStatus() {
    return status;
  }
}
