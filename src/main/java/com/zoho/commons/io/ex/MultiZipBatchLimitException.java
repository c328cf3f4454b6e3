/*
 * A checked failure signalling that a multi-zip batch has reached its limit.
 */
package com.zoho.commons.io.ex;

public class MultiZipBatchLimitException extends Exception {

    public MultiZipBatchLimitException(String message) {
        super(message);
    }
}
