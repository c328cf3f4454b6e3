package com.zoho.commons.db.rdbms.enums;

/**
 * A column's data type, by the name the data dictionary knows it by.
 */
public interface ColumnDataType
{
	String name();
}
