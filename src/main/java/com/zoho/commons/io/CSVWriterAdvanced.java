/*
 * Writes typed rows as CSV through opencsv, so that CSVReaderAdvanced can read them back into the
 * same Java types. Calls must come in order: writeHeaderRow fixes the column count,
 * setColumnDataTypes checks the type array against that count, and then each writeDataRow call
 * turns its values into strings by column type. Null cells are written as
 * StreamConstants.NULL_VALUE_FOR_STRING or as an empty string, depending on whether the reader
 * treats an empty cell as a real value for that type.
 */
package com.zoho.commons.io;

import au.com.bytecode.opencsv.CSVWriter;

import com.zoho.commons.db.rdbms.enums.BasicDataType;
import com.zoho.commons.db.rdbms.enums.ColumnDataType;
import com.zoho.commons.db.rdbms.enums.UserDefinedDataType;
import com.zoho.commons.io.ex.DataValidationException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Writer;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Base64;

public class CSVWriterAdvanced implements AutoCloseable {

    private CSVWriter csvWriter;
    private Integer noOfColumns;
    private ColumnDataType[] types;

    public CSVWriterAdvanced(Writer writer) {
        // The separator, quote and escape characters are the same as in CSVReaderAdvanced's
        // constructor, so the reader splits rows the same way this writer builds them.
        csvWriter = new CSVWriter(writer, ',', '\"', '\\');
    }

    public void writeHeaderRow(String[] header) {
        // The column count stays null until this runs, and the Integer-to-int comparisons below
        // then fail with a NullPointerException, so the header must be written first.
        noOfColumns = header.length;
        csvWriter.writeNext(header);
    }

    public void setColumnDataTypes(ColumnDataType[] types) throws DataValidationException {
        // A mismatch throws before any types are stored, so a later writeDataRow still fails with
        // the null-types check.
        if (noOfColumns != types.length) {
            throw new DataValidationException("No of Columns is not equal to No of ColumnDataTypes in CSVWriterAdvanced");
        } else {
            this.types = types;
        }
    }

    /**
     * Each value in row is matched by position to the type at the same index in types.
     */
    public void writeDataRow(Object[] row) throws DataValidationException {
        if (types == null) {
            throw new DataValidationException("ColumnDataTypes should not be null in CSVWriterAdvanced");
        } else if (noOfColumns != row.length) {
            throw new DataValidationException("No of Columns is not equal to No of Values in CSVWriterAdvanced");
        }

        String[] values = new String[noOfColumns];
        for (int i = 0; i < noOfColumns; i++) {
            Object cell = row[i];
            ColumnDataType type = types[i];
            // The reader treats an empty cell as null for most types, but for CHAR, BLOB and these
            // text types an empty string is a real value, so null needs the separate marker.
            if (cell == null) {
                if (type.equals(BasicDataType.CHAR) || type.equals(BasicDataType.BLOB) ||
                        type.equals(UserDefinedDataType.SEARCHABLE_CTEXT) ||
                        type.equals(UserDefinedDataType.SEARCHABLE_CTEXT_OEK) ||
                        type.equals(UserDefinedDataType.ANNOTATION) ||
                        type.equals(UserDefinedDataType.CTEXT_OEK) ||
                        type.equals(UserDefinedDataType.TRANSFORMATIONSCRIPT)) {
                    // Preserve null values for these data types
                    cell = StreamConstants.NULL_VALUE_FOR_STRING;
                } else {
                    // An empty cell in a numeric, date or similar column reads back as null in
                    // CSVReaderAdvanced.
                    cell = "";
                }
            } else {
                // Each conversion mirrors the reader's parsing, and each cast throws
                // ClassCastException if the value has another class. DATETIME becomes epoch
                // milliseconds, so a Timestamp of 1000 ms is written as "1000" and read back with
                // new Timestamp(Long.parseLong).
                if (type.equals(BasicDataType.DATE)) {
                    cell = IOUtils.getStringDate((Date) cell);
                }
                if (type.equals(BasicDataType.DATETIME)) {
                    cell = ((Timestamp) cell).getTime();
                }
                if (type.equals(BasicDataType.TIME)) {
                    cell = IOUtils.getStringTime((Time) cell);
                }
                if (type.equals(BasicDataType.BLOB)) {
                    // BLOB values must be ByteArrayInputStream instances; readAllBytes consumes
                    // the stream, so the same stream writes empty bytes if it is passed again.
                    ByteArrayInputStream byteArrayInputStream = (ByteArrayInputStream) cell;
                    byte[] bytes = byteArrayInputStream.readAllBytes();
                    cell = Base64.getEncoder().encodeToString(bytes);
                }
            }
            // Other types rely on toString: for example, Boolean true becomes "true" for
            // Boolean.valueOf, and Timestamp.toString gives the format Timestamp.valueOf parses
            // for TIMESTAMP.
            values[i] = cell.toString();
        }
        csvWriter.writeNext(values);
    }

    /**
     * Sends buffered rows to the underlying writer without closing it.
     */
    public void flush() throws IOException {
        if (csvWriter != null) {
            csvWriter.flush();
        }
    }

    @Override
    public void close() throws Exception {
        if (csvWriter != null) {
            csvWriter.close();
        }
    }
}
