/*
 * Binds parameter values onto a prepared statement and releases it together with a connection
 * opened from a DataSource. The constructor only opens the connection; ps is not assigned in this
 * class, so the setValue methods rely on it having been prepared first. Checked SQL failures
 * become ZCLSQLException through handleException.
 */
package com.zoho.commons.db.rdbms;

import com.adventnet.db.adapter.DTTransformationUtil;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.DataTypeDefinition;
import com.adventnet.db.persistence.metadata.DataTypeManager;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.zoho.commons.db.rdbms.enums.ColumnDataType;
import com.zoho.commons.exception.ZCLException;
import com.zoho.commons.exception.sql.ZCLSQLException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds a connection and a prepared statement and closes both.
 *
 */
public class Statement implements AutoCloseable {
    private static final Logger LOGGER = Logger.getLogger(Statement.class.getName());

    protected Connection conn;
    protected PreparedStatement ps;
    protected DBAccessAPI dbAccessInstance;
    
    /**
     * If getConnection fails, conn stays null, so close() releases nothing and the wrapped
     * original exception is thrown.
     */
    protected Statement(DataSource dataSource, DBAccessAPI dbAccess) throws ZCLSQLException {
        try {
            this.conn = Connection.getConnection(dataSource, dbAccess);
            this.dbAccessInstance = dbAccess;
        }
        catch (SQLException | RuntimeException ex) {
            close();
            throw handleException(ex);
        }
    }

    /**
     * Binds with the java.sql type that MetaDataUtil maps from the enum constant's name.
     */
    public void setValue(int index, ColumnDataType type, Object value) throws ZCLSQLException {
        try {
            QueryConstructor.REL_API.setValue(ps, index , MetaDataUtil.getJavaSQLType(type.name()), value);
        }
        catch (SQLException ex) {
            throw handleException(ex);
        }
    }

    /**
     * The value is bound only when the column's type is unregistered, has no meta, or its meta
     * asks for input processing; otherwise nothing is bound at this index. For a type with meta,
     * the value is first transformed for the current database type, and the SQL type comes from
     * that type's adapter.
     */
    public void setValue(int index, String tableName, String columnName, Object value) throws ZCLSQLException {
        try {
            ColumnDefinition cd = MetaDataUtil.getTableDefinitionByName(tableName).getColumnDefinitionByName(columnName);
            String type = cd.getDataType();
            if (DataTypeManager.getDataType(type) == null || DataTypeManager.getDataType(type).getMeta() == null || DataTypeManager.getDataType(type).getMeta().processInput()) {
                int sqlType = cd.getSQLType();
                String dbType = QueryConstructor.REL_API.getDBAdapter().getDBType();
                DataTypeDefinition dataDef = DataTypeManager.getDataType(type);
                if(dataDef != null && dataDef.getMeta() != null) {
                    try {
                        value = DTTransformationUtil.transform(tableName, columnName, value, type, dbType);
                    } catch (Exception e) {
                        throw new SQLException("Exception while transforming data." + e.getMessage(), e); //checkstyle.RedundantThrowException
                    }
                    // A missing adapter raises IllegalArgumentException, which is not converted to
                    // ZCLSQLException.
                    if (dataDef.getDTAdapter(dbType) == null) {
                        throw new IllegalArgumentException("DTAdapter not defined for type :: " + type);
                    }
                    sqlType = dataDef.getDTAdapter(dbType).getJavaSQLType();
                }
                QueryConstructor.REL_API.setValue(ps, index, sqlType, value);
            }
        }
        catch (SQLException ex) {
            throw handleException(ex);
        } catch (MetaDataException e) {
            // Metadata lookup failures surface unchecked rather than as ZCLSQLException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Takes a raw java.sql type and lets SQLException through unconverted.
     */
    @Deprecated
	public void setValue(int index, int columnDataType, Object value) throws SQLException {
		QueryConstructor.REL_API.setValue(ps, index, columnDataType, value);
	}

	/**
	 * Returns instead of throwing so callers can write throw handleException(ex).
	 */
	protected ZCLSQLException handleException(Throwable e) {
	    return ZCLSQLException.getException(e);
	}

    /**
     * Closes the statement, then the connection, and tries each even if the first fails. Each
     * failure is logged; if both fail, only the connection's exception is rethrown, wrapped in
     * ZCLException.
     */
    @Override
    public void close() throws ZCLSQLException {
        Exception ex = null;

        if(ps != null) {
            try {
                ps.close();
            }
            catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while closing PreparedStatement", e);
                ex = e;
            }
        }
        if(conn != null) {
            try {
                conn.close();
            }
            catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while closing Connection", e);
                ex = e;
            }
        }

        if(ex != null) {
            throw new ZCLException(ex);
        }
    }
}
