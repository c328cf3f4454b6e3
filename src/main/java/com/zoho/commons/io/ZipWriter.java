/*
 * Declares the writing side of zip streaming. A caller opens an entry with putNextEntry, writes
 * bytes or rows, calls closeEntry, and calls finish once every entry is written. getCurrentSize
 * and resetCurrentSize let a caller read a running size count and set it back to zero.
 */
package com.zoho.commons.io;

import com.zoho.commons.db.rdbms.enums.ColumnDataType;
import com.zoho.commons.io.ex.DataValidationException;

import java.io.OutputStream;
import java.util.zip.ZipEntry;

/**
 * Writes zip entries, as raw bytes or as CSVWriterAdvanced rows: header, column types, data.
 */
public interface ZipWriter extends AutoCloseable {

    void putNextEntry(ZipEntry zipEntry) throws Exception;

    void closeEntry() throws Exception;

    void write(byte[] array) throws Exception;

    void write(byte[] array, int offset, int length) throws Exception;

    void writeHeaderRow(String[] row) throws Exception;

    void setColumnDataTypes(ColumnDataType[] columnDataTypes) throws DataValidationException;

    void writeDataRow(Object[] row) throws Exception;

    OutputStream getOutputStream();

    Long getCurrentSize();

    void resetCurrentSize();

    void finish() throws Exception;
}
