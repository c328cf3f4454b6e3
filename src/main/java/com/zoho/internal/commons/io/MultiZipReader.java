/*
 * Reads a numbered series of zips named prefix_N.zip from a StorageLocation as one stream of
 * entries. getNextEntry drains the open SingleZipReader, closes it and opens the next index, and
 * the series ends at the first missing index. The read and row methods delegate to the open inner
 * reader, so they work only after getNextEntry has returned an entry. chunkLimit caps how many
 * zips may be opened.
 */
package com.zoho.internal.commons.io;

import com.zoho.commons.db.rdbms.enums.ColumnDataType;
import com.zoho.commons.io.StorageLocation;
import com.zoho.commons.io.ZipReader;
import com.zoho.commons.io.ex.DataValidationException;
import com.zoho.commons.io.ex.MultiZipBatchLimitException;
import com.zoho.commons.util.CCommon;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Objects;
import java.util.zip.ZipEntry;

public class MultiZipReader implements ZipReader {

  protected String          zipPrefix;
  protected StorageLocation storageLocation;
  /**
   * Index of the last zip opened. openZip increments it first, so a start of 0 opens prefix_1.zip
   * and a start of 5 resumes at prefix_6.zip.
   */
  protected int             currentIndex;
  /**
   * Number of zips still allowed to open, reduced by one per opened zip.
   */
  protected int             chunkLimit;
  protected SingleZipReader innerZipReader;
  protected String          currentZipName;

  public MultiZipReader(String zipPrefix, StorageLocation storageLocation, int chunkLimit) {
    this(zipPrefix, storageLocation, 0, chunkLimit);
  }

  public MultiZipReader(String zipPrefix, StorageLocation storageLocation, int currentIndex,
                        int chunkLimit) {
    this.zipPrefix = zipPrefix;
    this.storageLocation = storageLocation;
    this.currentIndex = currentIndex;
    this.chunkLimit = chunkLimit;
    validateParams();
  }

  @Override
  public ZipEntry getNextEntry() throws Exception {
    if (Objects.nonNull(innerZipReader)) {
      ZipEntry zipEntry = innerZipReader.getNextEntry();
      if (Objects.nonNull(zipEntry)) {
        return zipEntry;
      }
      closeZip();
    }
    if (openZip()) {
      // Recursing reads the first entry of the newly opened zip. A zip with no entries is closed
      // and the next index is tried.
      return getNextEntry();
    }
    // Null means no further zip exists.
    return null;
  }

  @Override
  public int read(byte[] b) throws IOException {
    return innerZipReader.read(b);
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    return innerZipReader.read(b, off, len);
  }

  @Override
  public String[] readHeaderRow() throws IOException {
    return innerZipReader.readHeaderRow();
  }

  @Override
  public void setColumnDataTypes(ColumnDataType[] columnDataTypes) throws DataValidationException {
    innerZipReader.setColumnDataTypes(columnDataTypes);
  }

  @Override
  public Object[] readDataRow() throws IOException, ParseException, DataValidationException {
    return innerZipReader.readDataRow();
  }

  protected boolean openZip() throws Exception {
    currentIndex++;
    currentZipName = computeCurrentZipName();
    // A missing file ends the series without checking the limit. With chunkLimit 2 and zips 1 to 3
    // present, opening the third throws MultiZipBatchLimitException. With only two zips, reading
    // ends normally.
    if (storageLocation.doesFileExists(currentZipName)) {
      checkLimit();
      innerZipReader = new SingleZipReader(storageLocation.getInputStream(currentZipName));
      chunkLimit--;
      return true;
    } else {
      return false;
    }
  }

  protected void closeZip() throws Exception {
    innerZipReader.close();
    // Clearing the field keeps close() and getNextEntry from closing the same reader twice.
    innerZipReader = null;
  }

  protected String computeCurrentZipName() {
    return CCommon.concatenate(zipPrefix, "_", String.valueOf(currentIndex), ".zip");//No I18N
  }

  protected void checkLimit() throws Exception {
    if (chunkLimit == 0) {
      throw new MultiZipBatchLimitException("Maximum chunk process limit reached");
    }
  }

  private void validateParams() {
    // A chunkLimit of 0 passes validation, but then the first existing zip throws on getNextEntry.
    if (currentIndex < 0 || chunkLimit < 0) {
      throw new IllegalArgumentException("Invalid params set for MultiZipReader"); //No I18N
    }
  }

  @Override
  public InputStream getInputStream() {
    return innerZipReader.getInputStream();
  }

  @Override
  public void close() throws Exception {
    // Does nothing when no zip is currently open.
    if (Objects.nonNull(innerZipReader)) {
      closeZip();
    }
  }
}
