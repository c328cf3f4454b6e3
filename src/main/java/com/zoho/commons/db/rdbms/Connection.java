/*
 * Wraps a JDBC connection that, for master and slave data sources, is opened lazily. The factory
 * methods only record the data source; every operation calls init, which acquires the real
 * connection on first use, stamps the acquisition time and registers this object with
 * ResourceTracker. The time-series factory instead opens the connection immediately through
 * DistDBDataAccess. close releases the JDBC connection only if one was acquired, logs connections
 * held longer than a configured threshold, and unregisters from ResourceTracker to pair with the
 * registration.
 */
package com.zoho.commons.db.rdbms;

import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.SlaveDataSource;
import com.google.common.base.Preconditions;
import com.zoho.commons.exception.sql.ZCLSQLException;
import com.zoho.commons.util.ResourceTracker;
import com.zoho.commons.util.ZCLProperties;
import com.zoho.distdb.DistDBDataAccess;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/** This class represents a database connection.
 * This is a lightweight object.
 * This class implements lazy connection acquisition. 
 */
public class Connection implements AutoCloseable
{
    private static final Logger LOGGER = Logger.getLogger(Connection.class.getName());
    /**
     * Threshold in milliseconds, read once when the class loads; close reports any connection held
     * longer than this.
     */
    private static final long CONN_OPEN_NOTIFY_TIME = ZCLProperties.getLong("connCloseDelayNotifyTime");
    private java.sql.Connection conn;
    private DataSource dataSource;
    /**
     * Set when the JDBC connection is obtained rather than when this object is created, so the
     * reported open time covers only the time the connection was held.
     */
    private long initializeTime;
    /**
     * Passed through to RelAPIUtil.execute. It is null for the no-argument master factory and for
     * time-series connections.
     */
    private final DBAccessAPI dbAccessInstance;
    
    private Connection(java.sql.Connection conn, DBAccessAPI dbAccessInstance)
    {
        // Eager form used for time-series connections. It already holds a connection, so it is
        // timed and tracked at once and init never acquires another.
        this.conn = Objects.requireNonNull(conn);
        this.initializeTime = System.currentTimeMillis();
        this.dbAccessInstance = dbAccessInstance;
        ResourceTracker.openResource(this);
    }
    
    private Connection(DataSource dataSource, DBAccessAPI dbAccessInstance)
    {
        // Lazy form: nothing is opened or tracked until init runs.
        this.dataSource = dataSource;
        this.dbAccessInstance = dbAccessInstance;
    }
    
    static Connection getConnection() throws SQLException
    {
        return getConnection(DataSource._MASTER, null);
    }
    
    private static java.sql.Connection _getRDBMSConnection(DataSource dataSource) throws SQLException
    {
        try
        {
            // requireNonNull and the default branch throw inside the try block. A null or
            // unsupported data source, like any non-SQL failure during lookup, therefore reaches
            // the caller as an SQLException with the cause attached.
            return switch (Objects.requireNonNull(dataSource))
            {
                case _MASTER ->
                    QueryConstructor.REL_API.getConnection();

                // The slave connection comes from the bean registered under the data source's bean
                // name.
                case _SLAVE ->
                    ((SlaveDataSource) BeanUtil.lookup(DataSource._SLAVE.getBeanName())).getConnection();
                
                default ->
                    throw new IllegalStateException("Unsupported datasource : " + dataSource);
            };
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new SQLException("[ZCL-RDBMS] Exception while getting connection", e);
        }
    }
    
    static Connection getConnection(DataSource dataSource, DBAccessAPI dbAccessInstance) throws SQLException
    {
        // The underlying connection may be acquired only on invoking functions.
        return new Connection(dataSource, dbAccessInstance);
    }
    
    static Connection getTimeSeriesDBConnection() throws SQLException
    {
        try
        {
            // Opens the connection now, unlike the lazy factories.
            return new Connection(DistDBDataAccess.getConnection(), null);
        }
        catch (RuntimeException | SQLException e)
        {
            // Runtime and SQL exceptions pass through. Other exceptions whose message names an
            // unconfigured distdb data source become an IllegalStateException pointing at
            // persistence-configuration.xml, and the rest are wrapped in SQLException.
            throw e;
        }
        catch (Exception e)
        {
            if (e.getMessage().contains("No additional datasources defined.") ||
                    e.getMessage().contains("Given DataSource name: distdb is not configured"))
            {
                throw new IllegalStateException("distdb related configs is missing in persistence-configuration.xml. Refer "
                        + "https://git.example/distdbclient");
            }
            
            throw new SQLException(e);
        }
    }
    
    private void init() throws SQLException
    {
        // Acquires only once; later calls find conn set and return immediately.
        if (conn == null)
        {
            // Only the lazy constructor leaves conn null, so this fails only when getConnection
            // was given a null data source.
            Preconditions.checkState(dataSource != null);

            conn = _getRDBMSConnection(dataSource);
            initializeTime = System.currentTimeMillis();
            ResourceTracker.openResource(this);
        }
    }
    
    PreparedStatement prepareStatement(String sql) throws SQLException
    {
        init();
        return conn.prepareStatement(sql);
    }
    
    java.sql.Statement createStatement() throws SQLException
    {
        init();
        return conn.createStatement();
    }

    DataSet executeQuery(Query query, String sql) throws SQLException, QueryConstructionException
    {
        init();
        return RelAPIUtil.execute(conn, query, sql, dbAccessInstance);
    }

    DataSet executeQuery(String sql) throws SQLException, QueryConstructionException
    {
        // Validated before init, so a null or blank statement never causes a connection to be
        // opened.
        Preconditions.checkArgument(sql != null && !sql.isBlank());
        
        init();
        return QueryConstructor.REL_API.executeQuery(sql, conn);
    }
    
    void execute(String sql) throws SQLException
    {
        init();
        QueryConstructor.REL_API.execute(conn, sql);
    }
    
    int getDBMajorVersion() throws SQLException
    {
        init();
        return conn.getMetaData().getDatabaseMajorVersion();
    }
    
    @Override
    public void close() throws ZCLSQLException
    {
        try
        {
            // A Connection that was never used holds no JDBC connection, so close does nothing for
            // it.
            if (conn != null)
            {
                conn.close();
                // Skips the open-time computation when INFO logging is off.
                if (LOGGER.isLoggable(Level.INFO))
                {
                    long connOpenTime = System.currentTimeMillis() - initializeTime;
                    if (connOpenTime > CONN_OPEN_NOTIFY_TIME)
                    {
                        LOGGER.log(Level.INFO, "[ZCL-RDBMS] Connection has been kept alive for more than {0} ms", connOpenTime);
                    }
                }
            }
        }
        catch (SQLException e)
        {
            // Close failures are converted to ZCLSQLException, the only exception close declares.
            throw ZCLSQLException.getException(e);
        }
        finally
        {
            // Unregisters in finally so tracking is released even when closing fails. The null
            // check mirrors init, which registers only once a connection exists.
            if (conn != null)
            {
                ResourceTracker.closeResource(this);
            }
        }
    }
}
