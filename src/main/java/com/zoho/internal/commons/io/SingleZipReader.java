/*
 * Reads a zip as a sequence of CSV entries: getNextEntry advances the zip stream and builds a
 * fresh CSV reader over it, and the header, type and row methods then work on that entry. The row
 * methods need a prior getNextEntry, as the CSV reader is null until then, and raw reads share the
 * same stream, so mixing them with row reads splits one entry's bytes between the two.
 */
package com.zoho.internal.commons.io;

import com.zoho.commons.db.rdbms.enums.ColumnDataType;
import com.zoho.commons.io.CSVReaderAdvanced;
import com.zoho.commons.io.ZipReader;
import com.zoho.commons.io.ex.DataValidationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads one zip. The rows of the current entry are read through a CSVReaderAdvanced of its own.
 */
public class SingleZipReader implements ZipReader {

  protected ZipInputStream    zipInputStream;
  protected CSVReaderAdvanced csvReader;

  public SingleZipReader(InputStream inputStream) {
    zipInputStream = new ZipInputStream(inputStream);
  }

  @Override
  public ZipEntry getNextEntry() throws IOException {
    // Null once the zip is exhausted; a reader is still built, and the zip stream then reports end
    // of data to it.
    ZipEntry zipEntry = zipInputStream.getNextEntry();
    // not closed per entry, as that would close the zip stream
    csvReader = new CSVReaderAdvanced(new InputStreamReader(zipInputStream, StandardCharsets.UTF_8));
    return zipEntry;
  }

  @Override
  public int read(byte[] b) throws IOException {
    return zipInputStream.read(b);
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    return zipInputStream.read(b, off, len);
  }

  @Override
  public String[] readHeaderRow() throws IOException {
    return csvReader.readHeaderRow();
  }

  @Override
  public void setColumnDataTypes(ColumnDataType[] columnDataTypes) throws DataValidationException {
    csvReader.setColumnDataTypes(columnDataTypes);
  }

  @Override
  public Object[] readDataRow() throws IOException, ParseException, DataValidationException {
    return csvReader.readDataRow();
  }

  @Override
  public InputStream getInputStream() {
    return zipInputStream;
  }

  @Override
  public void close() throws IOException {
    // Also closes the stream passed to the constructor.
    zipInputStream.close();
  }
}
