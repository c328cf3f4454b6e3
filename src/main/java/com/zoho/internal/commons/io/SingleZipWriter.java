/*
 * Writes a zip whose entries hold CSV text: putNextEntry opens an entry and a CSV writer for it,
 * whose characters are encoded to UTF-8 and passed through write, so raw bytes and CSV rows both
 * count toward currentSize. Calls go putNextEntry, then header, column types and rows or raw
 * bytes, then closeEntry, and close completes the archive.
 */
package com.zoho.internal.commons.io;

import com.zoho.commons.db.rdbms.enums.ColumnDataType;
import com.zoho.commons.io.CSVWriterAdvanced;
import com.zoho.commons.io.ZipWriter;
import com.zoho.commons.io.ex.DataValidationException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes one zip. The rows of the current entry are written through a CSVWriterAdvanced of its
 * own, each going into the entry as it is written. The current size is the bytes written into its
 * entries since creation or the last reset.
 */
public class SingleZipWriter implements ZipWriter {

  protected ZipOutputStream   zipOutputStream;
  protected CSVWriterAdvanced csvWriter;
  private long                currentSize = 0L;

  public SingleZipWriter(OutputStream outputStream) {
    zipOutputStream = new ZipOutputStream(outputStream);
  }

  @Override
  public void putNextEntry(ZipEntry zipEntry) throws IOException {
    zipOutputStream.putNextEntry(zipEntry);
    // The adapter's flush and close do nothing, so the CSV writer can never close the zip stream;
    // each chunk goes straight into the entry.
    csvWriter = new CSVWriterAdvanced(new Writer() {
      @Override
      public void write(char[] chars, int offset, int length) throws IOException {
        // Counted as encoded bytes, e.g. the three characters "a,é" add 4 to currentSize, since é
        // takes two bytes in UTF-8.
        SingleZipWriter.this.write(new String(chars, offset, length).getBytes(StandardCharsets.UTF_8));
      }

      @Override
      public void flush() {
      }

      @Override
      public void close() {
      }
    });
  }

  @Override
  public void closeEntry() throws IOException {
    zipOutputStream.closeEntry();
  }

  @Override
  public void write(byte[] array) throws IOException {
    write(array, 0, array.length);
  }

  @Override
  public void write(byte[] array, int offset, int length) throws IOException {
    zipOutputStream.write(array, offset, length);
    // Counts the uncompressed bytes handed in, not the compressed bytes that reach the output
    // stream.
    currentSize += length;
  }

  @Override
  public void writeHeaderRow(String[] row) {
    csvWriter.writeHeaderRow(row);
  }

  @Override
  public void setColumnDataTypes(ColumnDataType[] columnDataTypes) throws DataValidationException {
    csvWriter.setColumnDataTypes(columnDataTypes);
  }

  @Override
  public void writeDataRow(Object[] row) throws DataValidationException {
    csvWriter.writeDataRow(row);
  }

  @Override
  public OutputStream getOutputStream() {
    // Bytes written straight to this stream bypass currentSize.
    return zipOutputStream;
  }

  @Override
  public Long getCurrentSize() {
    return currentSize;
  }

  @Override
  public void resetCurrentSize() {
    currentSize = 0L;
  }

  @Override
  public void finish() throws IOException {
    zipOutputStream.finish();
  }

  @Override
  public void close() throws IOException {
    // finish writes the end of the archive before close releases the underlying stream.
    finish();
    zipOutputStream.close();
  }
}
