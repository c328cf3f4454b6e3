/*
 * Lists extra column data types usable wherever a ColumnDataType is expected.
 */
package com.zoho.commons.db.rdbms.enums;

public enum UserDefinedDataType implements ColumnDataType
{
	SEARCHABLE_CTEXT,
	SEARCHABLE_CTEXT_OEK,
	ANNOTATION,
	CTEXT_OEK,
	TRANSFORMATIONSCRIPT,
	SIGNEDTINYINT
}
