package com.zoho.internal.commons.io;

import com.zoho.commons.db.rdbms.enums.ColumnDataType;
import com.zoho.commons.io.StorageLocation;
import com.zoho.commons.io.StreamConstants;
import com.zoho.commons.io.ZipWriter;
import com.zoho.commons.io.ex.DataValidationException;
import com.zoho.commons.io.ex.MultiZipBatchLimitException;
import com.zoho.commons.util.CCommon;

import java.io.OutputStream;
import java.util.Objects;
import java.util.zip.ZipEntry;

/*
 * This class represents a virtual MultiZipWriter. It exposes ZipWriter methods to user but internally, it manipulates multiple zips and chunks of data in them. It is responsibility of SingleZipWriter to write any bytes to output streams. This class manipulates those zips based on chunk limit and max chunk size provided to the object
 */
public class MultiZipWriter implements ZipWriter {

  protected String                zipPrefix;
  protected StorageLocation       storageLocation;
  protected Integer               chunkLimit;
  protected Long                  maxChunkSize;
  protected Integer               currentIndex;
  protected SingleZipWriter       innerZipWriter;
  /**
   * Tells closeZip whether an entry must be closed before the chunk is closed.
   */
  protected boolean               isZipEntryOpen     = false;
  /**
   * Sum of closed chunks only. The open chunk is not counted until closeZip.
   */
  private Long                    currentSize        = 0L;
  protected String                currentZipEntryName;
  protected String                currentZipName;
  private String[]                currentHeader;
  private ColumnDataType[]        currentColumnDataTypes;

  public MultiZipWriter(String zipPrefix, StorageLocation storageLocation, Integer chunkLimit, Long maxChunkSize) {
    this(zipPrefix, storageLocation, chunkLimit, maxChunkSize, 0);
  }

  public MultiZipWriter(String zipPrefix, StorageLocation storageLocation, Integer chunkLimit, Long maxChunkSize, Integer startIndex) {
    this.zipPrefix = zipPrefix;
    this.storageLocation = storageLocation;
    this.chunkLimit = chunkLimit;
    this.maxChunkSize = maxChunkSize;
    // The first zip created is startIndex + 1. For example, start 0 with prefix "exp" writes
    // exp_1.zip first.
    currentIndex = startIndex;
    validateParams();
  }

  /*
   * put next zip entry, creating a new SingleZipWriter first if none is open
   */
  @Override
  public void putNextEntry(ZipEntry zip) throws Exception {
    if (Objects.isNull(innerZipWriter)) {
      createZip();
    }
    innerZipWriter.putNextEntry(zip);
    isZipEntryOpen = true;
    currentZipEntryName = zip.getName();
  }

  /*
   * This method close a zip entry and validates whether it reached the size limits after closing the zipEntry. Hence, a zipEntry although be closed, accepts write until zipWriter has been not closed
   */
  @Override
  public void closeEntry() throws Exception {
    if (Objects.nonNull(innerZipWriter)) {
      // checkLimit may close the whole chunk here, and the next putNextEntry then creates a new
      // one.
      innerZipWriter.closeEntry();
      isZipEntryOpen = false;
      checkLimit();
    }
    resetZipEntryDetails();
  }

  @Override
  public void write(byte[] array) throws Exception {
    innerZipWriter.write(array);
  }

  @Override
  public void write(byte[] array, int offset, int length) throws Exception {
    innerZipWriter.write(array, offset, length);
  }

  @Override
  public void writeHeaderRow(String[] row) throws Exception {
    innerZipWriter.writeHeaderRow(row);
    // Kept so writeDataRow can restart this entry in the next chunk after a rotation.
    currentHeader = row;
  }

  @Override
  public void setColumnDataTypes(ColumnDataType[] columnDataTypes) throws DataValidationException {
    innerZipWriter.setColumnDataTypes(columnDataTypes);
    currentColumnDataTypes = columnDataTypes;
  }

  /*
   * This method creates a new zip when the previous one was rotated out and resumes the current zip entry in it with the saved header and column data types, then writes the data row
   */
  @Override
  public void writeDataRow(Object[] row) throws Exception {
    if (Objects.isNull(innerZipWriter)) {
      createZip();
      initializeZipEntryDetails();
    }
    innerZipWriter.writeDataRow(row);
    // Size is checked after each row, so a chunk can pass maxChunkSize by up to one row.
    checkLimit();
  }

  protected void createZip() throws Exception {
    // Checked before incrementing, so a refused chunk leaves the index and count unchanged. With
    // chunkLimit 3, _1 to _3 are created and the fourth throws.
    checkChunkLimitReached();
    currentIndex++;
    currentZipName = computeCurrentZipName();
    innerZipWriter = new SingleZipWriter(storageLocation.getOutputStream(currentZipName));
    chunkLimit--;
  }

  protected void closeZip() throws Exception {
    // The open entry is closed first so the chunk is complete before its size is taken.
    if (isZipEntryOpen) {
      innerZipWriter.closeEntry();
    }
    currentSize += innerZipWriter.getCurrentSize();
    innerZipWriter.close();
    innerZipWriter = null;
  }

  protected void initializeZipEntryDetails() throws Exception {
    innerZipWriter.putNextEntry(new ZipEntry(currentZipEntryName));
    isZipEntryOpen = true;
    innerZipWriter.writeHeaderRow(currentHeader);
    innerZipWriter.setColumnDataTypes(currentColumnDataTypes);
  }

  protected void resetZipEntryDetails() {
    currentZipEntryName = null;
    currentHeader = null;
    currentColumnDataTypes = null;
  }

  protected String computeCurrentZipName() {
    return CCommon.concatenate(zipPrefix, "_", currentIndex.toString(), ".zip");//No I18N
  }

  /*
   * Closes the current zip once its size reaches maxChunkSize, so that the next write rotates to a new zip
   */
  protected void checkLimit() throws Exception {
    if (innerZipWriter.getCurrentSize() >= maxChunkSize) {
      closeZip();
    }
  }

  private void checkChunkLimitReached() throws Exception {
    if (chunkLimit <= 0) {
      throw new MultiZipBatchLimitException("Maximum chunk limit reached");
    }
  }

  private void validateParams() {
    // maxChunkSize may not exceed MULTI_ZIP_MAX_CHUNK_SIZE. Null arguments fail on unboxing here.
    if (currentIndex < 0 || maxChunkSize > StreamConstants.MULTI_ZIP_MAX_CHUNK_SIZE || chunkLimit < 0) {
      throw new IllegalArgumentException("Invalid params set for MultiZipWriter"); //No I18N
    }
  }

  @Override
  public OutputStream getOutputStream() {
    // The stream belongs to the current chunk and changes after each rotation.
    return innerZipWriter.getOutputStream();
  }

  @Override
  public Long getCurrentSize() {
    return currentSize;
  }

  @Override
  public void resetCurrentSize() {
    // Always throws, because the size is cumulative across chunks.
    throw new RuntimeException("Reset current size is not applicable for virtual MultiZipWriter");//No I18N
  }

  @Override
  public void close() throws Exception {
    // the current zip may already have been closed by a size rotation
    if (Objects.nonNull(innerZipWriter)) {
      closeZip();
    }
  }

  @Override
  public void finish() throws Exception {
    // a size rotation after the last row has already finished and closed the current zip
    if (Objects.nonNull(innerZipWriter)) {
      innerZipWriter.finish();
    }
  }
}
