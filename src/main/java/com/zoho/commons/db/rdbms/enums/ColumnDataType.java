/*
 * Enums implement this interface, and their built-in name() supplies its one method.
 */
package com.zoho.commons.db.rdbms.enums;

/**
 * A column's data type; name() is the data-type name it stands for.
 */
public interface ColumnDataType
{
	String name();
}
