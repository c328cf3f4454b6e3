/*
 * Stand-in for the relational framework's meta data lookup (outside code, not served by any
 * registry): the data-dictionary.xml file of each module in the server's conf dir (in module.xml
 * order), read on each call. Each child of its root is a row:
 * <Column TABLE="t" NAME="c" TYPE="BIGINT" PK="true"/> (a table's columns and key columns in order),
 * <DataType NAME="T" PROCESSINPUT="true" mysql="TINYINT" postgres="SMALLINT"/> (a user-defined type).
 */
package com.adventnet.db.persistence.metadata.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.DataTypeDefinition;
import com.adventnet.db.persistence.metadata.DataTypeManager;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.PrimaryKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.zoho.commons.util.CCommon;

import java.io.File;
import java.io.IOException;
import java.sql.JDBCType;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xml.sax.SAXException;

public final class MetaDataUtil
{
	public static final String DATA_DICTIONARY = "data-dictionary.xml";

	private MetaDataUtil()
	{
	}

	/** Null when no data dictionary lists a column of the table. */
	public static TableDefinition getTableDefinitionByName(String tableName) throws MetaDataException
	{
		List<ColumnDefinition> columns = new ArrayList<>();
		List<String> primaryKey = new ArrayList<>();
		for (Row row : getDataDictionaryRows())
		{
			if (row.getTableName().equals("Column") && row.getString("TABLE").equals(tableName))
			{
				columns.add(new ColumnDefinition(row.getString("NAME"), row.getString("TYPE"), getJavaSQLType(row.getString("TYPE"))));
				if (Boolean.parseBoolean(row.getString("PK")))
				{
					primaryKey.add(row.getString("NAME"));
				}
			}
		}
		return columns.isEmpty() ? null : new TableDefinition(columns, new PrimaryKeyDefinition(primaryKey));
	}

	/**
	 * The java.sql type of a basic data type (BOOLEAN, TINYINT, INTEGER, BIGINT, FLOAT, DOUBLE, DATE,
	 * DATETIME, TIME, CHAR, BLOB, TIMESTAMP), or of a user-defined one by its adapter for the
	 * configured database (Types.OTHER without one).
	 */
	public static int getJavaSQLType(String dataType)
	{
		if (dataType.equals("DATETIME"))
		{
			return Types.TIMESTAMP;
		}
		if (Arrays.stream(JDBCType.values()).anyMatch(type -> type.name().equals(dataType)))
		{
			return JDBCType.valueOf(dataType).getVendorTypeNumber();
		}
		try
		{
			DataTypeDefinition userType = DataTypeManager.getDataType(dataType);
			if (userType == null)
			{
				throw new IllegalArgumentException("Unknown data type " + dataType);
			}
			DataTypeDefinition.DTAdapter adapter = userType.getDTAdapter(RelationalAPI.getInstance().getDBAdapter().getDBType());
			return adapter == null ? Types.OTHER : adapter.getJavaSQLType();
		}
		catch (MetaDataException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	/** Every row of every module's data dictionary. */
	public static List<Row> getDataDictionaryRows() throws MetaDataException
	{
		List<Row> rows = new ArrayList<>();
		try
		{
			for (File file : CCommon.getConfFileFromAllModules(DATA_DICTIONARY))
			{
				WritableDataObject dictionary = (WritableDataObject) Xml2DoConverter.transform(file.getPath());
				dictionary.getTableNames().forEach(name -> dictionary.getRows(name).forEachRemaining(rows::add));
			}
		}
		catch (IOException | SAXException e)
		{
			throw new MetaDataException("Cannot read the data dictionary", e);
		}
		return rows;
	}
}
