/*
 * Sets up shared database fixtures for the rdbms tests. use writes the rdb module's data
 * dictionary, records the dialect and returns the QueryConstructor. reset creates and empties the
 * two tables on the server. run executes raw SQL on a connection from QueryConstructor.REL_API,
 * and select builds a filtered query over the rdb_item columns that use declares in the
 * dictionary.
 */
package com.zoho.commons.db.rdbms;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.zoho.commons.TestConf;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/** The data dictionary, dialect and tables (rdb_*) of the rdbms tests. */
public final class Rdb
{
    /**
     * Private constructor: the class only holds static helpers and is never instantiated.
     */
    private Rdb()
    {
    }

    /** Writes the data dictionary, makes the dialect the configured one and gives its constructor. */
    static QueryConstructor use(String dialect) throws Exception
    {
        TestConf.modules("rdb");
        // The dictionary declares the rdb_item and rdb_tag columns, each table keyed by the column
        // marked PK. It also declares a SIGNEDTINYINT type, used by rdb_tag.lvl, which maps to
        // TINYINT on mysql and SMALLINT on postgres.
        TestConf.file("rdb", "data-dictionary.xml", "<d>\n"
                + "<Column TABLE='rdb_item' NAME='id' TYPE='BIGINT' PK='true'/><Column TABLE='rdb_item' NAME='grp' TYPE='INTEGER'/>\n"
                + "<Column TABLE='rdb_item' NAME='val' TYPE='BIGINT'/><Column TABLE='rdb_item' NAME='name' TYPE='CHAR'/>\n"
                + "<Column TABLE='rdb_tag' NAME='id' TYPE='BIGINT' PK='true'/><Column TABLE='rdb_tag' NAME='item_id' TYPE='BIGINT'/>\n"
                + "<Column TABLE='rdb_tag' NAME='label' TYPE='CHAR'/><Column TABLE='rdb_tag' NAME='lvl' TYPE='SIGNEDTINYINT'/>\n"
                + "<DataType NAME='SIGNEDTINYINT' PROCESSINPUT='true' mysql='TINYINT' postgres='SMALLINT'/>\n</d>\n");
        // The dialect goes into the db.dialect system property, which stays set for the rest of
        // the JVM until another use call overwrites it.
        System.setProperty("db.dialect", dialect);
        return QueryConstructor.getInstance();
    }

    /** Empty rdb_item and rdb_tag on the dialect's server. */
    static void reset() throws Exception
    {
        // IF NOT EXISTS lets reset run again and again. The DDL is the same for every dialect, so
        // lvl is SMALLINT here even where the dictionary maps SIGNEDTINYINT to TINYINT.
        run("CREATE TABLE IF NOT EXISTS rdb_item (id BIGINT PRIMARY KEY, grp INT, val BIGINT, name VARCHAR(40))");
        run("CREATE TABLE IF NOT EXISTS rdb_tag (id BIGINT PRIMARY KEY, item_id BIGINT, label VARCHAR(40), lvl SMALLINT)");
        // Rows are deleted instead of dropping the tables, so each test starts from empty tables
        // that keep their definitions.
        run("DELETE FROM rdb_item");
        run("DELETE FROM rdb_tag");
    }

    /** Runs the SQL with the values bound in order: the first column of each row, or the update count. */
    public static List<Object> run(String sql, Object... values) throws Exception
    {
        // Each call opens its own connection and statement, and try-with-resources closes both
        // even when binding or executing throws.
        try (java.sql.Connection conn = QueryConstructor.REL_API.getConnection(); PreparedStatement ps = conn.prepareStatement(sql))
        {
            for (int i = 0; i < values.length; i++)
            {
                // JDBC parameters are 1-based, so values[0] binds to the first placeholder.
                ps.setObject(i + 1, values[i]);
            }
            List<Object> result = new ArrayList<>();
            // execute returns false when there is no result set; the result is then a one-element
            // list holding the update count, e.g. [1] for an insert of one row.
            if (!ps.execute())
            {
                return List.of(ps.getUpdateCount());
            }
            try (ResultSet rs = ps.getResultSet())
            {
                // Only column 1 is read, so a query for several columns yields just the first
                // value of each row; a query with no rows gives an empty list.
                while (rs.next())
                {
                    result.add(rs.getObject(1));
                }
            }
            return result;
        }
    }

    /** The rdb_item (alias given) columns, of the rows of group grp. */
    static SelectQuery select(String alias, int grp, String... columns)
    {
        // Every column below is qualified by alias, which must match the alias given to this
        // Table.
        SelectQuery query = new SelectQueryImpl(new Table("rdb_item", alias));
        // With no column names passed, the query has its criteria but no select columns.
        for (String column : columns)
        {
            query.addSelectColumn(Column.getColumn(alias, column));
        }
        query.setCriteria(new Criteria(Column.getColumn(alias, "grp"), grp, 0));
        return query;
    }
}
