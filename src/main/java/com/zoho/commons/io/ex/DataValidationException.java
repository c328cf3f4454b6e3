/*
 * A checked failure raised when data or column types do not validate.
 */
package com.zoho.commons.io.ex;

public class DataValidationException extends Exception {

    public DataValidationException(String message) {
        super(message);
    }
}
