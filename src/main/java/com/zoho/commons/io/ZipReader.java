/*
 * Declares the reading side of zip streaming, the mirror of ZipWriter. An entry is chosen with
 * getNextEntry and then read either as bytes or as rows. As an AutoCloseable it fits
 * try-with-resources, and getInputStream gives a stream for callers that read directly.
 */
package com.zoho.commons.io;

import com.zoho.commons.db.rdbms.enums.ColumnDataType;
import com.zoho.commons.io.ex.DataValidationException;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.zip.ZipEntry;

/**
 * Reads zip entries in turn, as raw bytes or as CSVReaderAdvanced rows: header, column types, data.
 */
public interface ZipReader extends AutoCloseable {

    ZipEntry getNextEntry() throws Exception;

    int read(byte[] b) throws IOException;

    int read(byte[] b, int off, int len) throws IOException;

    String[] readHeaderRow() throws IOException;

    void setColumnDataTypes(ColumnDataType[] columnDataTypes) throws DataValidationException;

    Object[] readDataRow() throws IOException, ParseException, DataValidationException;

    InputStream getInputStream();
}
