/*
 * Static helpers that convert between text and java.sql Date or Time values, and that wrap streams
 * in buffers. Each conversion builds a new SimpleDateFormat, so no formatter is shared between
 * threads.
 */
package com.zoho.commons.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Date;
import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class IOUtils {

    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String TIME_FORMAT = "HH:mm:ss";

    private IOUtils() {
    }

    /**
     * Throws ParseException when the text does not begin with a date in DATE_FORMAT. The result is
     * the start of that day in the default time zone.
     */
    public static Date getSqlDate(String date) throws ParseException {
        return new Date(new SimpleDateFormat(DATE_FORMAT).parse(date).getTime());
    }

    public static String getStringDate(Date date) {
        return new SimpleDateFormat(DATE_FORMAT).format(date);
    }

    public static Time getSqlTime(String time) throws ParseException {
        return new Time(new SimpleDateFormat(TIME_FORMAT).parse(time).getTime());
    }

    public static String getStringTime(Time time) {
        return new SimpleDateFormat(TIME_FORMAT).format(time);
    }

    public static InputStream wrap(InputStream inputStream) {
        return new BufferedInputStream(inputStream);
    }

    public static OutputStream wrap(OutputStream outputStream) {
        return new BufferedOutputStream(outputStream);
    }
}
