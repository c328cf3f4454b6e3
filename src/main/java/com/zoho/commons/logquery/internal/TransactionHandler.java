/*
 * Adapts a javax.transaction Synchronization to a single IntConsumer. A caller registers it with a
 * transaction and receives the status code once the transaction ends.
 */
package com.zoho.commons.logquery.internal;

import java.util.function.IntConsumer;

import javax.transaction.Synchronization;

/**
 * Hands the transaction's completion status to its handler; nothing runs before completion.
 */
public class TransactionHandler implements Synchronization {

  private final IntConsumer completionHandler;

  public TransactionHandler(IntConsumer completionHandler) {
    this.completionHandler = completionHandler;
  }

  @Override
  public void beforeCompletion() {
  }

  @Override
  public void afterCompletion(int status) {
    // status is a javax.transaction.Status constant, such as STATUS_COMMITTED or
    // STATUS_ROLLEDBACK.
    completionHandler.accept(status);
  }
}
