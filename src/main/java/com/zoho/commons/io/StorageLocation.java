/*
 * Abstracts a store of named files: a caller can check whether a name exists, then open it for
 * reading or for writing.
 */
package com.zoho.commons.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A place that holds files by name, handed in by the caller.
 */
public interface StorageLocation {

    boolean doesFileExists(String name) throws IOException;

    InputStream getInputStream(String name) throws IOException;

    OutputStream getOutputStream(String name) throws IOException;
}
