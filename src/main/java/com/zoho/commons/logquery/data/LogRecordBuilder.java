/*
 * Fluent setters for each value type of a log record, each returning the builder so calls chain.
 * build expects the implementing class to also be a LogRecord. No copy is made, so later setter
 * calls still change the record that build returned.
 */
package com.zoho.commons.logquery.data;

public interface LogRecordBuilder {

	LogRecordBuilder setBoolean(String fieldname, boolean value);

	LogRecordBuilder setInt(String fieldname, int value);

	LogRecordBuilder setLong(String fieldname, long value);

	LogRecordBuilder setLongArray(String fieldname, Long[] value);

	LogRecordBuilder setString(String fieldname, String value);

	LogRecordBuilder setStringArray(String fieldname, String[] value);

	LogRecordBuilder setDouble(String fieldname, double value);

	LogRecordBuilder setDoubleArray(String fieldname, Double[] value);

	LogRecordBuilder setMap(String fieldname, LQMap value);

	LogRecordBuilder setList(String fieldname, LQList value);

	/**
	 * The builder is the record it builds.
	 */
	default LogRecord build() {
		// Throws ClassCastException if the implementing class is not a LogRecord.
		return (LogRecord) this;
	}
}
