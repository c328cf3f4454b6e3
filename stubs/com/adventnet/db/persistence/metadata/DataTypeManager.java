/* Stand-in for the relational framework's data type registry (outside code, not served by any registry): the data dictionary's DataType rows. */
package com.adventnet.db.persistence.metadata;

import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.persistence.Row;

public final class DataTypeManager
{
	private DataTypeManager()
	{
	}

	/** Null unless a data dictionary declares the type. */
	public static DataTypeDefinition getDataType(String dataType) throws MetaDataException
	{
		for (Row row : MetaDataUtil.getDataDictionaryRows())
		{
			if (row.getTableName().equals("DataType") && row.getString("NAME").equals(dataType))
			{
				return new DataTypeDefinition(row);
			}
		}
		return null;
	}
}
