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
  private static final ColumnDataType[] TYPES  = {BasicDataType.INTEGER, BasicDataType.CHAR};
  // each chunk ends in a central directory (46 bytes + the name) and its end record (22 bytes),
  // written after the chunk's size is taken
  private static final int              CENTRAL_DIRECTORY = 46 + "t.csv".length() + 22;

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

  /** Writes rows 1..3 with a 1-byte chunk size, so each row fills a chunk; a fourth row is refused. */
  private long writeChunks(StorageLocation location) throws Exception {
    try (MultiZipWriter writer = new MultiZipWriter("exp", location, 3, 1L)) {
      writer.putNextEntry(new ZipEntry("t.csv"));
      writer.writeHeaderRow(HEADER);
      writer.setColumnDataTypes(TYPES);
      for (int i = 1; i <= 3; i++) {
        writer.writeDataRow(new Object[]{i, "row" + i});
      }
      assertThrows(MultiZipBatchLimitException.class, () -> writer.writeDataRow(new Object[]{4, "row4"}));
      return writer.getCurrentSize();
    }
  }

  @Test
  void writerRotatesChunksUpToTheLimit() throws Exception {
    long size = writeChunks(location());
    long onDisk = 0;
    for (int i = 1; i <= 3; i++) {
      Path chunk = dir.resolve("exp_" + i + ".zip");
      onDisk += Files.size(chunk);
      try (ZipFile zip = new ZipFile(chunk.toFile())) {
        String text = new String(zip.getInputStream(zip.getEntry("t.csv")).readAllBytes());
        assertEquals("\"id\",\"name\"\n\"" + i + "\",\"row" + i + "\"\n", text);
      }
    }
    assertTrue(Files.notExists(dir.resolve("exp_4.zip")));
    assertEquals(onDisk - 3 * CENTRAL_DIRECTORY, size);
    assertThrows(IllegalArgumentException.class,
            () -> new MultiZipWriter("exp", location(), 3, StreamConstants.MULTI_ZIP_MAX_CHUNK_SIZE + 1));
  }

  @Test
  void readerWalksEveryChunkInOrder() throws Exception {
    writeChunks(location());
    try (MultiZipReader reader = new MultiZipReader("exp", location(), 3)) {
      for (int i = 1; i <= 3; i++) {
        assertEquals("t.csv", reader.getNextEntry().getName());
        assertArrayEquals(HEADER, reader.readHeaderRow());
        reader.setColumnDataTypes(TYPES);
        assertArrayEquals(new Object[]{i, "row" + i}, reader.readDataRow());
        assertNull(reader.readDataRow());
      }
      assertNull(reader.getNextEntry());
    }
    try (MultiZipReader reader = new MultiZipReader("exp", location(), 2)) {
      reader.getNextEntry();
      reader.getNextEntry();
      assertThrows(MultiZipBatchLimitException.class, reader::getNextEntry);
    }
  }
}
