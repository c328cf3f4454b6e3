/*
 * Writes CSV rows through MultiZipWriter into a series of zip chunks named prefix_1.zip,
 * prefix_2.zip and so on, then reads them back with MultiZipReader. Both take a chunk limit, here
 * 3 or 2, and throw MultiZipBatchLimitException rather than go past it. The storage location maps
 * each name to a file in a JUnit temporary directory, so every test starts with no chunks.
 */
package com.zoho.internal.commons.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.commons.db.rdbms.enums.BasicDataType;
import com.zoho.commons.db.rdbms.enums.ColumnDataType;
import com.zoho.commons.io.StorageLocation;
import com.zoho.commons.io.StreamConstants;
import com.zoho.commons.io.ex.MultiZipBatchLimitException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MultiZipTest {

  private static final String[]         HEADER = {"id", "name"};
  /**
   * Set after the header row on both sides, so the reader gives id back as an Integer and name as
   * a String.
   */
  private static final ColumnDataType[] TYPES  = {BasicDataType.INTEGER, BasicDataType.CHAR};

  @TempDir
  Path dir;

  private StorageLocation location() {
    return new StorageLocation() {
      public boolean doesFileExists(String name) {
        return Files.exists(dir.resolve(name));
      }

      public InputStream getInputStream(String name) throws IOException {
        return Files.newInputStream(dir.resolve(name));
      }

      public OutputStream getOutputStream(String name) throws IOException {
        return Files.newOutputStream(dir.resolve(name));
      }
    };
  }

  /** Writes rows 1..3 with a 1-byte chunk size, so each row fills a chunk, and finishes; a fourth row is refused. */
  private long writeChunks(StorageLocation location) throws Exception {
    // Prefix exp, a limit of 3 chunks and a chunk size of one byte.
    try (MultiZipWriter writer = new MultiZipWriter("exp", location, 3, 1L)) {
      writer.putNextEntry(new ZipEntry("t.csv"));
      writer.writeHeaderRow(HEADER);
      writer.setColumnDataTypes(TYPES);
      for (int i = 1; i <= 3; i++) {
        writer.writeDataRow(new Object[]{i, "row" + i});
      }
      writer.finish();
      assertThrows(MultiZipBatchLimitException.class, () -> writer.writeDataRow(new Object[]{4, "row4"}));
      // Compared below with the length of the CSV text held across all chunks.
      return writer.getCurrentSize();
    }
  }

  @Test
  void writerRotatesChunksUpToTheLimit() throws Exception {
    long size = writeChunks(location());
    long written = 0;
    for (int i = 1; i <= 3; i++) {
      try (ZipFile zip = new ZipFile(dir.resolve("exp_" + i + ".zip").toFile())) {
        // Each chunk repeats the entry and its header and holds one row, with every value quoted;
        // the text is all ASCII, so its length equals its byte count.
        String text = new String(zip.getInputStream(zip.getEntry("t.csv")).readAllBytes());
        assertEquals("\"id\",\"name\"\n\"" + i + "\",\"row" + i + "\"\n", text);
        written += text.length();
      }
    }
    // The refused fourth row left no fourth chunk.
    assertTrue(Files.notExists(dir.resolve("exp_4.zip")));
    assertEquals(written, size);
    // A chunk size above MULTI_ZIP_MAX_CHUNK_SIZE is refused when the writer is built.
    assertThrows(IllegalArgumentException.class,
            () -> new MultiZipWriter("exp", location(), 3, StreamConstants.MULTI_ZIP_MAX_CHUNK_SIZE + 1));
  }

  @Test
  void readerWalksEveryChunkInOrder() throws Exception {
    writeChunks(location());
    try (MultiZipReader reader = new MultiZipReader("exp", location(), 3)) {
      for (int i = 1; i <= 3; i++) {
        // Each chunk opens as a new t.csv entry that starts with the header; readDataRow returns
        // null at the end of an entry, and getNextEntry returns null after the last chunk.
        assertEquals("t.csv", reader.getNextEntry().getName());
        assertArrayEquals(HEADER, reader.readHeaderRow());
        reader.setColumnDataTypes(TYPES);
        assertArrayEquals(new Object[]{i, "row" + i}, reader.readDataRow());
        assertNull(reader.readDataRow());
      }
      assertNull(reader.getNextEntry());
    }
    // With a limit of 2 the reader refuses to open the third chunk.
    try (MultiZipReader reader = new MultiZipReader("exp", location(), 2)) {
      reader.getNextEntry();
      reader.getNextEntry();
      assertThrows(MultiZipBatchLimitException.class, reader::getNextEntry);
    }
  }

  @Test
  void chunksRotateAtTheirSize() throws Exception {
    long chunkSize = 2048;
    int rows = 400;
    // No finish call: closing the writer completes the last chunk, which the reader below still
    // reads to the end.
    try (MultiZipWriter writer = new MultiZipWriter("big", location(), 3, chunkSize)) {
      writer.putNextEntry(new ZipEntry("t.csv"));
      writer.writeHeaderRow(HEADER);
      writer.setColumnDataTypes(TYPES);
      for (int i = 1; i <= rows; i++) {
        writer.writeDataRow(new Object[]{i, "row" + i});
      }
    }
    // a row here is at most 18 bytes; a chunk's local and central headers and end record under 200
    for (int i = 1; i <= 3; i++) {
      // A chunk may exceed its size only by the row that crosses it plus the zip overhead.
      assertTrue(Files.size(dir.resolve("big_" + i + ".zip")) <= chunkSize + 18 + 200);
    }
    try (MultiZipReader reader = new MultiZipReader("big", location(), 3)) {
      int read = 0;
      while (reader.getNextEntry() != null) {
        assertArrayEquals(HEADER, reader.readHeaderRow());
        reader.setColumnDataTypes(TYPES);
        // The running count checks that rows come back in order across chunk boundaries, and the
        // final check that none of the 400 were lost.
        for (Object[] row = reader.readDataRow(); row != null; row = reader.readDataRow()) {
          read++;
          assertArrayEquals(new Object[]{read, "row" + read}, row);
        }
      }
      assertEquals(rows, read);
    }
  }
}
