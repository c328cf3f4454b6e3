/*
 * Checks the SQL that QueryConstructor builds for each dialect, both as exact text and by running
 * it. MySQL and PostgreSQL, listed in SERVERS, run against live databases through Rdb.run, while
 * MSSQL is only compared as text. As the expected strings show, Rdb.select builds a select on a
 * table filtered by grp = ? for the given group. The AfterEach hook clears db.dialect so the next
 * test starts from the default.
 */
package com.zoho.commons.db.rdbms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.zoho.commons.db.rdbms.datatype.Series;
import com.zoho.commons.db.rdbms.options.LockType;
import com.zoho.commons.db.rdbms.options.SelectQueryOptions;
import com.zoho.commons.db.rdbms.options.UnionQueryOptions;
import com.zoho.commons.db.rdbms.options.WriteQueryOptions;
import com.zoho.commons.exception.ZCLException;

import java.lang.reflect.Proxy;
import java.sql.DatabaseMetaData;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class QueryConstructorTest
{
    /**
     * These dialects have a database to run against; mssql appears only in text checks.
     */
    private static final List<String> SERVERS = List.of("mysql", "postgres");

    @AfterEach
    void defaultDialect()
    {
        System.clearProperty("db.dialect");
    }

    @Test
    void selectTakesTheLockHintsAndStarColumns() throws Exception
    {
        for (String dialect : SERVERS)
        {
            QueryConstructor constructor = Rdb.use(dialect);
            Rdb.reset();
            Rdb.run("INSERT INTO rdb_item (id, grp, val, name) VALUES (1, 7, 0, 'a')");
            // The "*" column is expanded inside the query object itself, so after getSelectSql the
            // query holds rdb_item's four columns.
            SelectQuery query = Rdb.select("rdb_item", 7, "*");
            String sql = constructor.getSelectSql(query, SelectQueryOptions.newInstance().setLockType(LockType.EXCLUSIVE));
            // An exclusive lock becomes a trailing FOR UPDATE on both databases.
            assertTrue(sql.endsWith(" FOR UPDATE") && query.getSelectColumns().size() == 4, sql);
            assertEquals(List.of(1L), Rdb.run(sql, 7));
            // The query's own lock wins over the shared lock set in the options, so the SQL still
            // ends in FOR UPDATE and has no SHARE clause.
            query.setLock(true);
            sql = constructor.getSelectSql(query, SelectQueryOptions.newInstance().setLockType(LockType.SHARED));
            assertTrue(sql.endsWith(" FOR UPDATE") && !sql.contains("SHARE"), sql);
        }
        QueryConstructor mysql = Rdb.use("mysql");
        SelectQuery query = Rdb.select("rdb_item", 7, "id");
        SelectQuery sub = new SelectQueryImpl(Table.getTable("rdb_tag"));
        sub.addSelectColumn(Column.getColumn("rdb_tag", "label"));
        sub.setRange(new Range(0, 1));
        query.addSelectColumn(new DerivedColumn("dc", sub));
        String sql = mysql.getSelectSql(query, SelectQueryOptions.newInstance().setStraightJoin(true).addQueryHint(() -> "NO_ICP(rdb_item)")
                .addDerivedColumnQueryHint("dc", () -> "NO_ICP(rdb_tag)"));
        // MySQL renders Range(0, 1) as LIMIT 0, 1.
        assertEquals("SELECT /*+  NO_ICP(rdb_item) */  STRAIGHT_JOIN  `rdb_item`.`id`, (SELECT /*+  NO_ICP(rdb_tag) */  `rdb_tag`.`label` FROM `rdb_tag`"
                + " LIMIT 0, 1) AS `dc` FROM `rdb_item` WHERE `rdb_item`.`grp` = ?", sql);
        assertEquals(List.of(1L), Rdb.run(sql, 7));

        QueryConstructor mssql = Rdb.use("mssql");
        // Given the name i, Rdb.select selects from rdb_item aliased as i.
        SelectQuery ranged = Rdb.select("i", 7, "id");
        ranged.setRange(new Range(0, 5));
        // On MSSQL the exclusive lock is a WITH (HOLDLOCK, UPDLOCK) hint after the table, and the
        // range becomes OFFSET/FETCH; ORDER BY i.id is added because T-SQL accepts OFFSET only
        // after an ORDER BY.
        assertEquals("SELECT i.id FROM rdb_item i WITH (HOLDLOCK, UPDLOCK)  WHERE i.grp = ? ORDER BY i.id ASC OFFSET 0 ROWS FETCH NEXT 5 ROWS ONLY",
                mssql.getSelectSql(ranged, SelectQueryOptions.newInstance().setLockType(LockType.EXCLUSIVE)));
        SelectQuery locked = Rdb.select("i", 7, "id");
        locked.setLock(true);
        // setLock alone, with no lock type in the options, gives the same table hint.
        assertEquals("SELECT i.id FROM rdb_item i WITH (HOLDLOCK, UPDLOCK)  WHERE i.grp = ?", mssql.getSelectSql(locked, SelectQueryOptions.newInstance()));
        SelectQuery inner = Rdb.select("rdb_item", 7, "id");
        inner.setRange(new Range(0, 5));
        SelectQuery outer = new SelectQueryImpl(new DerivedTable("d", inner));
        outer.addSelectColumn(Column.getColumn("d", "id"));
        SelectQuery second = Rdb.select("rdb_item", 8, "id");
        second.setRange(new Range(0, 5));
        // Every ranged select gets its own ORDER BY and OFFSET/FETCH, even inside the derived
        // table; the outer select has no range and gets neither, and each union branch is wrapped
        // in parentheses.
        assertEquals("(SELECT d.id FROM (SELECT rdb_item.id FROM rdb_item WHERE rdb_item.grp = ? ORDER BY rdb_item.id ASC OFFSET 0 ROWS FETCH NEXT 5 ROWS ONLY) d)"
                + " UNION (SELECT rdb_item.id FROM rdb_item WHERE rdb_item.grp = ? ORDER BY rdb_item.id ASC OFFSET 0 ROWS FETCH NEXT 5 ROWS ONLY)",
                mssql.getUnionSql(new UnionQuery(outer, second, false), UnionQueryOptions.newInstance()));
    }

    @Test
    void unionPlacesEachSelectsHintsAndTheLock() throws Exception
    {
        QueryConstructor mysql = Rdb.use("mysql");
        Rdb.reset();
        Rdb.run("INSERT INTO rdb_item (id, grp) VALUES (1, 7), (2, 8)");
        UnionQuery union = new UnionQuery(Rdb.select("rdb_item", 7, "id"), Rdb.select("rdb_item", 8, "id"), false);
        // The options work on two levels: the union's own hint and lock, plus one
        // SelectQueryOptions per select, matched to the selects in order.
        UnionQueryOptions options = UnionQueryOptions.newInstance().setLockType(LockType.EXCLUSIVE).addQueryHint(() -> "NO_ICP(u)")
                .addSelectQueryOptions(SelectQueryOptions.newInstance().addQueryHint(() -> "NO_ICP(a)"))
                .addSelectQueryOptions(SelectQueryOptions.newInstance().addQueryHint(() -> "NO_ICP(b)"));
        String sql = mysql.getUnionSql(union, options);
        // The union's hint joins the first select's hint block after that select's own hint, while
        // the lock appears once, at the end of the last branch.
        assertEquals("(SELECT /*+  NO_ICP(a) NO_ICP(u) */  `rdb_item`.`id` FROM `rdb_item` WHERE `rdb_item`.`grp` = ?) UNION"
                + " (SELECT /*+  NO_ICP(b) */  `rdb_item`.`id` FROM `rdb_item` WHERE `rdb_item`.`grp` = ? FOR UPDATE)", sql);
        // Bound with 7 and 8, the two branches return ids 1 and 2.
        assertEquals(List.of(1L, 2L), Rdb.run(sql, 7, 8));
        options.addSelectQueryOptions(SelectQueryOptions.newInstance());
        // Three SelectQueryOptions for a two-select union no longer match in count, and
        // getUnionSql refuses them.
        assertThrows(ZCLException.class, () -> mysql.getUnionSql(union, options));
    }

    @Test
    void explainRunsWhereTheDatabaseHasIt() throws Exception
    {
        for (String dialect : SERVERS)
        {
            QueryConstructor constructor = Rdb.use(dialect);
            Rdb.reset();
            String sql = constructor.getExplainSelectSQL(Rdb.select("rdb_item", 7, "id"), SelectQueryOptions.newInstance());
            // Plain EXPLAIN runs on both databases and returns at least one plan row.
            assertTrue(sql.startsWith("EXPLAIN SELECT ") && !Rdb.run(sql, 7).isEmpty(), sql);
        }
        // Only MySQL builds EXPLAIN ANALYZE, for a select and for a union alike.
        assertTrue(Rdb.use("mysql").getExplainAnalyzeSelectSQL(Rdb.select("rdb_item", 7, "id"), SelectQueryOptions.newInstance()).startsWith("EXPLAIN ANALYZE SELECT "));
        UnionQuery union = new UnionQuery(Rdb.select("rdb_item", 7, "id"), Rdb.select("rdb_item", 8, "id"), true);
        assertTrue(Rdb.use("mysql").getExplainAnalyzeUnionSQL(union, UnionQueryOptions.newInstance()).startsWith("EXPLAIN ANALYZE (SELECT "));
        for (String dialect : List.of("postgres", "mssql"))
        {
            QueryConstructor constructor = Rdb.use(dialect);
            // PostgreSQL and MSSQL refuse EXPLAIN ANALYZE with ZCLException.
            assertThrows(ZCLException.class, () -> constructor.getExplainAnalyzeSelectSQL(Rdb.select("rdb_item", 7, "id"), SelectQueryOptions.newInstance()));
            assertThrows(ZCLException.class, () -> constructor.getExplainAnalyzeUnionSQL(union, UnionQueryOptions.newInstance()));
        }
        // MSSQL refuses even plain EXPLAIN, and with a different type,
        // UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, () -> Rdb.use("mssql").getExplainSelectSQL(Rdb.select("rdb_item", 7, "id"), SelectQueryOptions.newInstance()));
    }

    @Test
    void insertFromValuesAndFromASelect() throws Exception
    {
        for (String dialect : SERVERS)
        {
            QueryConstructor constructor = Rdb.use(dialect);
            Rdb.reset();
            Map<Column, Object> values = new LinkedHashMap<>();
            values.put(Column.getColumn("rdb_item", "id"), 1);
            values.put(Column.getColumn("rdb_item", "grp"), 7);
            // The columns follow the LinkedHashMap's order, so the placeholders bind id and then
            // grp.
            String sql = constructor.getInsertSql("rdb_item", values, WriteQueryOptions.newInstance().addQueryHint(() -> "NO_ICP(rdb_item)"));
            // MySQL places the hint after INSERT and quotes every name; for PostgreSQL only the
            // start of the statement is checked.
            assertTrue(sql.startsWith(dialect.equals("mysql") ? "INSERT /*+  NO_ICP(rdb_item) */  INTO `rdb_item` (`id`, `grp`) VALUES (?, ?)" : "INSERT INTO rdb_item"), sql);
            Rdb.run(sql, 1, 7);
            // The leading space in " item_id" is trimmed in the output, and selecting id twice
            // copies item 1's id into both tag columns.
            sql = constructor.getInsertSql("rdb_tag", List.of("id", " item_id"), Rdb.select("rdb_item", 7, "id", "id"));
            assertTrue(sql.startsWith(dialect.equals("mysql") ? "INSERT INTO `rdb_tag` (`id`, `item_id`) SELECT " : "INSERT INTO rdb_tag (id, item_id) SELECT "), sql);
            // Here Rdb.run gives the statement's update count: one row copied.
            assertEquals(List.of(1), Rdb.run(sql, 7));
            // Refused column lists: a name that repeats once trimmed, a blank name, and "*".
            for (List<String> columns : List.of(List.of("id", " id"), List.of(" "), List.of("*")))
            {
                assertThrows(ZCLException.class, () -> constructor.getInsertSql("rdb_tag", columns, Rdb.select("rdb_item", 7, "id")));
            }
        }
    }

    @Test
    void updateNumbersTheRowsOfASeries() throws Exception
    {
        for (String dialect : SERVERS)
        {
            Rdb.use(dialect);
            Rdb.reset();
            // Ids go in out of order so that the series must follow id order rather than insert
            // order; id 4 is in grp 8 and is left alone.
            Rdb.run("INSERT INTO rdb_item (id, grp, val) VALUES (3, 7, 0), (1, 7, 0), (2, 7, 0), (4, 8, 0)");
            UpdateQueryImpl update = new UpdateQueryImpl("rdb_item");
            // Series(100, 5) numbers the matched rows 100, 105 and 110 by row order.
            update.setUpdateColumn("val", new Series(100, 5));
            update.setUpdateColumn("name", "n");
            update.setCriteria(new Criteria(Column.getColumn("rdb_item", "grp"), 7, 0));
            try (UpdateStatement statement = DBAccessAPI.getNoModuleInstance().getUpdateStatement(update))
            {
                assertEquals(3, statement.executeUpdate());
            }
            // Read in id order, ids 1 to 3 got 100, 105 and 110, and id 4 kept 0.
            assertEquals(List.of(100L, 105L, 110L, 0L), Rdb.run("SELECT val FROM rdb_item ORDER BY id"));
        }
        QueryConstructor mysql = Rdb.use("mysql");
        UpdateQueryImpl update = new UpdateQueryImpl("rdb_item");
        update.setUpdateColumn("val", new Series(100, 5));
        update.setCriteria(new Criteria(Column.getColumn("rdb_item", "grp"), 7, 0));
        // Every method of this metadata proxy answers 8, so any version check sees 8; the
        // connection proxy returns it from getMetaData and null from everything else.
        DatabaseMetaData version8 = (DatabaseMetaData) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {DatabaseMetaData.class}, (p, m, a) -> 8);
        java.sql.Connection mysql8 = (java.sql.Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {java.sql.Connection.class},
                (p, m, a) -> m.getName().equals("getMetaData") ? version8 : null);
        // Reflection builds a Connection around the proxy, with a null DBAccessAPI, so
        // getUpdateSql sees the version-8 metadata.
        var constructor = Connection.class.getDeclaredConstructor(java.sql.Connection.class, DBAccessAPI.class);
        constructor.setAccessible(true);
        // With version 8, the series becomes a CTE that numbers rows by id from 0; id 2 gets
        // rowNumberValue 1, so val = 100 + 1 * 5 = 105. The grp criteria appears twice, so it must
        // be bound twice.
        assertEquals("WITH RowNumberedrdb_item AS (SELECT (ROW_NUMBER() OVER (ORDER BY id) - 1) as rowNumberValue, `rdb_item`.`id` FROM `rdb_item`"
                + " WHERE `rdb_item`.`grp` = ?) UPDATE `rdb_item`  INNER JOIN `RowNumberedrdb_item` ON `rdb_item`.`id`=`RowNumberedrdb_item`.`id`"
                + " SET `val` = 100 + rowNumberValue * 5 WHERE (`rdb_item`.`grp` = ?)",
                mysql.getUpdateSql(constructor.newInstance(mysql8, null), update, WriteQueryOptions.newInstance()));
        UpdateQueryImpl plain = new UpdateQueryImpl("rdb_item");
        plain.setUpdateColumn("name", "n");
        // With no series and no criteria, the update is a plain UPDATE, and running it changes all
        // four rows.
        String sql = mysql.getUpdateSql(Connection.getConnection(), plain, WriteQueryOptions.newInstance().addQueryHint(() -> "NO_ICP(rdb_item)"));
        assertEquals("UPDATE /*+  NO_ICP(rdb_item) */  `rdb_item` SET `name` = ?", sql);
        assertEquals(List.of(4), Rdb.run(sql, "m"));
        UpdateQueryImpl series = new UpdateQueryImpl("rdb_item");
        series.setUpdateColumn("val", new Series(100, 5));
        QueryConstructor mssql = Rdb.use("mssql");
        // MSSQL refuses a series update before it uses the connection, so even a null connection
        // yields this message.
        assertEquals("MSSQL does not support updating series columns",
                assertThrows(UnsupportedOperationException.class, () -> mssql.getUpdateSql(null, series, WriteQueryOptions.newInstance())).getMessage());
    }

    @Test
    void deleteFromOneTableOrByAliasFromJoinedTables() throws Exception
    {
        for (String dialect : List.of("mysql", "postgres", "mssql"))
        {
            QueryConstructor constructor = Rdb.use(dialect);
            DeleteQueryImpl delete = new DeleteQueryImpl("rdb_item");
            delete.setCriteria(new Criteria(Column.getColumn("rdb_item", "grp"), 7, 0));
            // All three dialects start a single-table delete with DELETE FROM, and only the two in
            // SERVERS are run.
            String sql = constructor.getDeleteSql(delete, WriteQueryOptions.newInstance());
            assertTrue(sql.startsWith("DELETE FROM "), sql);
            if (!dialect.equals("mssql"))
            {
                Rdb.reset();
                Rdb.run("INSERT INTO rdb_item (id, grp) VALUES (1, 7), (2, 8)");
                // Of item 1 in grp 7 and item 2 in grp 8, only item 1 is deleted.
                assertEquals(List.of(1), Rdb.run(sql, 7));
            }
        }
        // Back on MySQL without a reset, the table still holds item 2 from the loop, and items 1
        // and 3 join it in grp 7.
        Rdb.use("mysql");
        Rdb.run("INSERT INTO rdb_item (id, grp) VALUES (1, 7), (3, 7)");
        Rdb.run("INSERT INTO rdb_tag (id, item_id) VALUES (10, 1), (11, 2)");
        ZCLDeleteQueryImpl delete = new ZCLDeleteQueryImpl(new Table("rdb_item", "i"));
        delete.addJoin(new Join(new Table("rdb_item", "i"), new Table("rdb_tag", "t"), new String[] {"id"}, new String[] {"item_id"}, Join.INNER_JOIN));
        delete.setCriteria(new Criteria(Column.getColumn("i", "grp"), 7, 0));
        // A delete with a join but no tables named for deletion is refused while its SQL is built.
        assertThrows(QueryConstructionException.class, () -> QueryConstructor.getInstance().getDeleteSql(delete, WriteQueryOptions.newInstance()));
        delete.addTableToBeDeleted(new Table("rdb_item", "i"));
        delete.addTableToBeDeleted(new Table("rdb_tag", "t"));
        // Joined on item_id, only item 1 of grp 7 has a tag, so item 1 and tag 10 are deleted: two
        // rows.
        assertEquals(2, DBAccessAPI.getNoModuleInstance().delete(delete));
        // What remains is items 2 and 3 plus tag 11 on item 2; UNION merges the two 2s, which
        // leaves 2 and 3.
        assertEquals(List.of(2L, 3L), Rdb.run("SELECT id FROM rdb_item UNION SELECT item_id FROM rdb_tag ORDER BY 1"));
        for (String dialect : List.of("postgres", "mssql"))
        {
            // Deleting from several tables at once is MySQL-only.
            assertThrows(UnsupportedOperationException.class, () -> Rdb.use(dialect).getDeleteSql(delete, WriteQueryOptions.newInstance()));
        }

        Rdb.use("postgres");
        Rdb.reset();
        Rdb.run("INSERT INTO rdb_item (id, grp) VALUES (1, 7), (2, 7), (3, 8)");
        Rdb.run("INSERT INTO rdb_tag (id, item_id) VALUES (10, 1), (11, 3)");
        DeleteQueryImpl joined = new DeleteQueryImpl(new Table("rdb_item", "i"));
        joined.addJoin(new Join(new Table("rdb_item", "i"), new Table("rdb_tag", "t"), new String[] {"id"}, new String[] {"item_id"}, Join.INNER_JOIN));
        joined.setCriteria(new Criteria(Column.getColumn("i", "grp"), 7, 0));
        // On PostgreSQL a plain DeleteQueryImpl with a join deletes only from rdb_item. Of grp 7's
        // items 1 and 2, only item 1 has a tag, so one row goes; tag 11 belongs to item 3 in grp 8
        // and does not count.
        assertEquals(1, DBAccessAPI.getNoModuleInstance().delete(joined));
        assertEquals(List.of(2L, 3L), Rdb.run("SELECT id FROM rdb_item ORDER BY id"));
    }

    @Test
    void upsertUpdatesTheRowOnItsSecondRun() throws Exception
    {
        for (String dialect : SERVERS)
        {
            QueryConstructor constructor = Rdb.use(dialect);
            Rdb.reset();
            Map<Column, Object> insert = new LinkedHashMap<>();
            insert.put(Column.getColumn("rdb_item", "id"), 1);
            insert.put(Column.getColumn("rdb_item", "name"), "a");
            String sql = constructor.getUpsertSql("rdb_item", insert, Map.of(Column.getColumn("rdb_item", "name"), "b"), WriteQueryOptions.newInstance());
            // MySQL handles the clash by duplicate key, and PostgreSQL by a conflict on id.
            assertTrue(sql.endsWith(dialect.equals("mysql") ? " ON DUPLICATE KEY UPDATE `name` = ?" : " ON CONFLICT (id) DO UPDATE SET name = ?"), sql);
            for (String expected : List.of("a", "b"))
            {
                // Three binds are given: id and name for the insert, then the name for the update.
                // The first run inserts "a", and the second hits the existing id 1 and sets "b".
                Rdb.run(sql, 1, "a", "b");
                assertEquals(List.of(expected), Rdb.run("SELECT name FROM rdb_item"));
            }
        }
    }

    @Test
    void renameIndexOnlyOnMySQL() throws Exception
    {
        QueryConstructor mysql = Rdb.use("mysql");
        Rdb.run("DROP TABLE IF EXISTS rdb_idx");
        Rdb.run("CREATE TABLE rdb_idx (id INT, KEY rdb_i1 (id))");
        Rdb.run(mysql.getRenameIndexSql("rdb_idx", "rdb_i1", "rdb_i2"));
        // SHOW INDEX puts the table name in its first column, so one returned row means rdb_i2 now
        // exists.
        assertEquals(List.of("rdb_idx"), Rdb.run("SHOW INDEX FROM rdb_idx WHERE Key_name = 'rdb_i2'"));
        for (String dialect : List.of("postgres", "mssql"))
        {
            // The other dialects refuse to rename an index.
            assertThrows(ZCLException.class, () -> Rdb.use(dialect).getRenameIndexSql("rdb_idx", "rdb_i1", "rdb_i2"));
        }
    }

    @Test
    void timeSeriesInsertGoesToTheDistributedDatabase() throws Exception
    {
        QueryConstructor constructor = Rdb.use("mysql");
        Map<Column, Object> values = new LinkedHashMap<>();
        values.put(Column.getColumn("rdb_ts", "ts"), 1);
        values.put(Column.getColumn("rdb_ts", "val"), 5);
        SelectQuery select = new SelectQueryImpl(Table.getTable("rdb_ts"));
        select.addSelectColumn(Column.getColumn("rdb_ts", "ts"));
        select.addSelectColumn(Column.getColumn("rdb_ts", "val"));
        try (Connection conn = Connection.getTimeSeriesDBConnection())
        {
            // The table is dropped and recreated on the time-series connection, so it holds only
            // the row inserted next.
            conn.execute("DROP TABLE IF EXISTS rdb_ts");
            conn.execute("CREATE TABLE rdb_ts (ts BIGINT, val BIGINT)");
            var insert = conn.prepareStatement(constructor.getInsertSqlForTimeSeriesDB("rdb_ts", values));
            insert.setInt(1, 1);
            insert.setInt(2, 5);
            insert.executeUpdate();
            String sql = constructor.getInsertSqlForTimeSeriesDB("rdb_ts", List.of("ts", "val"), select);
            // Unlike getInsertSql, the time-series form quotes nothing and adds no hint, even when
            // built by the MySQL constructor.
            assertEquals("INSERT INTO rdb_ts (ts, val) SELECT rdb_ts.ts, rdb_ts.val FROM rdb_ts", sql);
            // Copying the table into itself adds one row, because the table held one.
            assertEquals(1, conn.prepareStatement(sql).executeUpdate());
        }
    }
}
