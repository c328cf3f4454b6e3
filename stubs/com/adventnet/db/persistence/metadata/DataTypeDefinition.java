/*
 * Stand-in for the relational framework's user-defined data type (outside code, not served by any
 * registry): a DataType row of the data dictionary. Its meta (present when the row has PROCESSINPUT)
 * tells whether input values are bound; its adapter per database (the row's attribute named by the
 * database type, e.g. mysql="TINYINT") gives the java.sql type they are bound as.
 */
package com.adventnet.db.persistence.metadata;

import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.persistence.Row;

public class DataTypeDefinition
{
	private final Row row;

	public DataTypeDefinition(Row row)
	{
		this.row = row;
	}

	/** Null when the data dictionary gives the type no meta. */
	public Meta getMeta()
	{
		String processInput = row.getString("PROCESSINPUT");
		return processInput == null ? null : new Meta(Boolean.parseBoolean(processInput));
	}

	/** Null when the type has no adapter for the database type. */
	public DTAdapter getDTAdapter(String dbType)
	{
		String baseType = row.getString(dbType);
		return baseType == null ? null : new DTAdapter(MetaDataUtil.getJavaSQLType(baseType));
	}

	public static class Meta
	{
		private final boolean processInput;

		Meta(boolean processInput)
		{
			this.processInput = processInput;
		}

		/** False when input values of the type are not bound. */
		public boolean processInput()
		{
			return processInput;
		}
	}

	public static class DTAdapter
	{
		private final int javaSQLType;

		DTAdapter(int javaSQLType)
		{
			this.javaSQLType = javaSQLType;
		}

		public int getJavaSQLType()
		{
			return javaSQLType;
		}
	}
}
