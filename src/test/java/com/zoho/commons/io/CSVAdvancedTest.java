/*
 * Round-trips rows through CSVWriterAdvanced and CSVReaderAdvanced, with one column for every
 * BasicDataType and UserDefinedDataType. It writes a full row, an all-null row and a row with one
 * empty string. It also checks that both sides reject data before column types are set, type
 * arrays of the wrong length and rows of the wrong width.
 */
package com.zoho.commons.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zoho.commons.db.rdbms.enums.BasicDataType;
import com.zoho.commons.db.rdbms.enums.ColumnDataType;
import com.zoho.commons.db.rdbms.enums.UserDefinedDataType;
import com.zoho.commons.io.ex.DataValidationException;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class CSVAdvancedTest {

    @Test
    void everyTypeReadsBackEqualNullsIncluded() throws Exception {
        List<ColumnDataType> typeList = new ArrayList<>(List.of(BasicDataType.values()));
        typeList.addAll(List.of(UserDefinedDataType.values()));
        ColumnDataType[] types = typeList.toArray(new ColumnDataType[0]);
        String[] header = Stream.of(types).map(ColumnDataType::name).toArray(String[]::new);
        byte[] blob = {1, 2, 3, 0, -1};
        // values[i] belongs to types[i] by position, so the enum order decides which column each
        // value goes to. The values include a leap day, millisecond and microsecond timestamps,
        // and a long beyond int range (1L << 40 = 1099511627776). Index 9 is a string holding a
        // comma, quotes, a backslash and a newline.
        Object[] values = {true, 7, 42, 1L << 40, 1.5f, 2.25d, Date.valueOf("2024-02-29"),
                new Timestamp(1700000000123L), Time.valueOf("23:59:58"), "a,\"b\"\\ c\nd", blob,
                Timestamp.valueOf("2024-01-02 03:04:05.123456"),
                "s", "", "an", "c", "script", -5};
        Object[] nulls = new Object[types.length];
        Object[] empties = nulls.clone();
        // Index 9 is the string column checked with an empty value, which must read back as "" and
        // not as null.
        empties[9] = "";

        StringWriter out = new StringWriter();
        try (CSVWriterAdvanced writer = new CSVWriterAdvanced(out)) {
            writer.writeHeaderRow(header);
            assertThrows(DataValidationException.class, () -> writer.writeDataRow(values));
            assertThrows(DataValidationException.class, () -> writer.setColumnDataTypes(new ColumnDataType[1]));
            writer.setColumnDataTypes(types);
            Object[] row = values.clone();
            // The blob column is written from an InputStream, yet the reader returns it as byte[].
            row[10] = new ByteArrayInputStream(blob);
            writer.writeDataRow(row);
            writer.writeDataRow(nulls);
            writer.writeDataRow(empties);
            assertThrows(DataValidationException.class, () -> writer.writeDataRow(new Object[2]));
        }

        // A trailing two-field line gives the reader one row of the wrong width after the three
        // written rows.
        try (CSVReaderAdvanced reader = new CSVReaderAdvanced(new StringReader(out.toString() + "1,2\n"))) {
            assertArrayEquals(header, reader.readHeaderRow());
            // This read fails before types are set but consumes no row, since the first read after
            // setColumnDataTypes still returns the first data row.
            assertThrows(DataValidationException.class, reader::readDataRow);
            assertThrows(DataValidationException.class, () -> reader.setColumnDataTypes(new ColumnDataType[1]));
            reader.setColumnDataTypes(types);
            Object[] row = reader.readDataRow();
            assertArrayEquals(blob, (byte[]) row[10]);
            // Once the bytes are checked, row[10] is swapped for the original array so the whole
            // row compares in one assertion.
            row[10] = blob;
            assertArrayEquals(values, row);
            assertArrayEquals(nulls, reader.readDataRow());
            Object[] empty = reader.readDataRow();
            assertEquals("", empty[9]);
            assertNull(empty[0]);
            // The appended "1,2" row fails; the next read returns null at the end of input.
            assertThrows(DataValidationException.class, reader::readDataRow);
            assertNull(reader.readDataRow());
        }
    }
}
