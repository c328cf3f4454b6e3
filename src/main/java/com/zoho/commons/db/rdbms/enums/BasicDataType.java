/*
 * The fixed set of basic column data types, each named by its type.
 */
package com.zoho.commons.db.rdbms.enums;

public enum BasicDataType implements ColumnDataType
{
	BOOLEAN,
	TINYINT,
	INTEGER,
	BIGINT,
	FLOAT,
	DOUBLE,
	DATE,
	DATETIME,
	TIME,
	CHAR,
	BLOB,
	TIMESTAMP
}
