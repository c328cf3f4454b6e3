/*
 * Checks that Connection opens lazily and tracks itself in ResourceTracker, runs against live
 * MySQL and MariaDB URLs, and checks how Statement.setValue binds a value for each way of giving
 * its type. The AfterEach hook clears the system properties these tests change.
 */
package com.zoho.commons.db.rdbms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.DataSet;
import com.zoho.commons.db.rdbms.enums.BasicDataType;
import com.zoho.commons.db.rdbms.enums.UserDefinedDataType;
import com.zoho.commons.util.ResourceTracker;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ConnectionTest
{
    @AfterEach
    void defaultSettings()
    {
        // Both properties are JVM-wide, and clearing them keeps a dialect or a slave URL from
        // reaching the next test.
        System.clearProperty("db.dialect");
        System.clearProperty("db.mysql.slave.url");
    }

    @Test
    void aConnectionOpensOnFirstUseAndIsTrackedUntilClosed() throws Exception
    {
        Rdb.use("mysql");
        // A connection that is got and closed without use must leave nothing tracked, as the final
        // check confirms.
        Connection unused = Connection.getConnection(DataSource._MASTER, null);
        unused.close();
        Connection conn = Connection.getConnection(DataSource._MASTER, null);
        // Blank SQL is rejected before anything opens, so the connection is still untracked
        // afterwards.
        assertThrows(IllegalArgumentException.class, () -> conn.executeQuery(" "));
        assertFalse(ResourceTracker.getOpenResources().contains(conn));
        try (DataSet dataSet = conn.executeQuery("SELECT 1"))
        {
            assertTrue(dataSet.next() && ((Number) dataSet.getValue(1)).intValue() == 1);
        }
        // The first real query opened the connection, and it stays tracked until close.
        assertTrue(ResourceTracker.getOpenResources().contains(conn));
        conn.close();
        assertFalse(ResourceTracker.getOpenResources().contains(conn) || ResourceTracker.getOpenResources().contains(unused));

        // Setting the slave URL sends _SLAVE connections to that database, and the metadata URL
        // shows which database was reached.
        System.setProperty("db.mysql.slave.url", "jdbc:mariadb://localhost:3306/test");
        try (Connection slave = Connection.getConnection(DataSource._SLAVE, null))
        {
            assertTrue(slave.prepareStatement("SELECT 1").getConnection().getMetaData().getURL().contains("localhost"));
        }
    }

    @Test
    void setValueBindsByTheTypeGiven() throws Exception
    {
        Rdb.use("postgres");
        // A Statement is made through an empty anonymous subclass, and ps is set by hand so
        // setValue binds into a five-placeholder SELECT.
        try (Statement statement = new Statement(DataSource._MASTER, null)
        {
        })
        {
            statement.ps = statement.conn.prepareStatement("SELECT ?, ?, ?, ?, ?");
            statement.setValue(1, BasicDataType.BIGINT, "7");
            // These two overloads take the type from the table and column: rdb_item.name binds 5
            // as text, and rdb_tag.lvl binds "3" as a number.
            statement.setValue(2, "rdb_item", "name", 5);
            statement.setValue(3, "rdb_tag", "lvl", "3");
            statement.setValue(4, Types.DOUBLE, "1.5");
            statement.setValue(5, UserDefinedDataType.SIGNEDTINYINT, "4");
            ResultSet rs = statement.ps.executeQuery();
            rs.next();
            // Each value comes back typed by how it was bound: BIGINT as the Long 7, name as the
            // string "5", lvl as the Integer 3, DOUBLE as 1.5 and SIGNEDTINYINT as the Integer 4.
            assertEquals(List.of(7L, "5", 3, 1.5, 4), List.of(rs.getObject(1), rs.getObject(2), rs.getObject(3), rs.getObject(4), rs.getObject(5)));
        }
    }
}
