/* Stand-in for the relational framework's column type helper (outside code, not served by any registry). */
package com.adventnet.ds.query.util;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;

public final class TypeUtil
{
	private TypeUtil()
	{
	}

	/** Gives the column the java.sql type its data dictionary entry names; a column not there is left as it is. */
	public static void setType(String tableName, Column column)
	{
		try
		{
			TableDefinition tableDefinition = MetaDataUtil.getTableDefinitionByName(tableName);
			ColumnDefinition columnDefinition = tableDefinition == null ? null : tableDefinition.getColumnDefinitionByName(column.getColumnName());
			if (columnDefinition != null)
			{
				column.setType(columnDefinition.getSQLType());
			}
		}
		catch (MetaDataException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
