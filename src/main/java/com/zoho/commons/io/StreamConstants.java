/*
 * Holds constants shared by the stream writers: the null marker for text cells, and the cap on
 * MultiZipWriter chunk size.
 */
package com.zoho.commons.io;

public final class StreamConstants {

    /**
     * The text a null text or BLOB cell is written as, distinct from an empty value.
     */
    public static final String NULL_VALUE_FOR_STRING = "\\N";

    /**
     * The largest chunk size, in bytes, a MultiZipWriter accepts.
     */
    public static final long MULTI_ZIP_MAX_CHUNK_SIZE = 1024L * 1024 * 1024;

    private StreamConstants() {
    }
}
