package com.zoho.internal.commons.io;

import com.google.common.io.CountingOutputStream;
import com.zoho.commons.db.rdbms.enums.ColumnDataType;
import com.zoho.commons.io.CSVWriterAdvanced;
import com.zoho.commons.io.ZipWriter;
import com.zoho.commons.io.ex.DataValidationException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/*
 * Writes one zip. The rows of the current entry are written through a CSVWriterAdvanced of its own, and its current size is the bytes written to the given stream since creation or the last reset.
 */
public class SingleZipWriter implements ZipWriter {

  protected CountingOutputStream countingOutputStream;
  protected ZipOutputStream      zipOutputStream;
  protected CSVWriterAdvanced    csvWriter;
  private long                   sizeAtReset = 0L;

  public SingleZipWriter(OutputStream outputStream) {
    countingOutputStream = new CountingOutputStream(outputStream);
    zipOutputStream = new ZipOutputStream(countingOutputStream);
  }

  @Override
  public void putNextEntry(ZipEntry zipEntry) throws IOException {
    zipOutputStream.putNextEntry(zipEntry);
    csvWriter = new CSVWriterAdvanced(new OutputStreamWriter(zipOutputStream, StandardCharsets.UTF_8));
  }

  @Override
  public void closeEntry() throws IOException {
    flushRows();
    zipOutputStream.closeEntry();
  }

  @Override
  public void write(byte[] array) throws IOException {
    zipOutputStream.write(array);
  }

  @Override
  public void write(byte[] array, int offset, int length) throws IOException {
    zipOutputStream.write(array, offset, length);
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
    return zipOutputStream;
  }

  @Override
  public Long getCurrentSize() {
    return countingOutputStream.getCount() - sizeAtReset;
  }

  @Override
  public void resetCurrentSize() {
    sizeAtReset = countingOutputStream.getCount();
  }

  @Override
  public void finish() throws IOException {
    flushRows();
    zipOutputStream.finish();
  }

  @Override
  public void close() throws IOException {
    finish();
    zipOutputStream.close();
  }

  private void flushRows() throws IOException {
    // rows wait in the CSV writer's buffer until flushed into the entry
    if (Objects.nonNull(csvWriter)) {
      csvWriter.flush();
    }
  }
}
