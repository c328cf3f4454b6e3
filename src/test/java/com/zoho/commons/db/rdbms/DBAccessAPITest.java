/*
 * Runs DBAccessAPI's read and write paths on MySQL and then PostgreSQL. Rows go in through update
 * with a WritableDataObject and come back through getDataObject, using a select filtered on grp 7.
 * They are then changed through getUpdateStatement and delete. The second test runs these writes
 * inside transactions from the shared DataAccess manager, to show that the writes commit and roll
 * back with them.
 */
package com.zoho.commons.db.rdbms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;

import java.util.ArrayList;
import java.util.List;

import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.TransactionManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DBAccessAPITest
{
    private final DBAccessAPI api = DBAccessAPI.getNoModuleInstance();

    @AfterEach
    void defaultDialect()
    {
        System.clearProperty("db.dialect");
    }

    @Test
    void rowsAreInsertedReadUpdatedAndDeleted() throws Exception
    {
        for (String dialect : List.of("mysql", "postgres"))
        {
            Rdb.use(dialect);
            Rdb.reset();
            WritableDataObject rows = new WritableDataObject();
            rows.addRow(row("rdb_item", 1, "a"));
            rows.addRow(row("rdb_item", 2, "b"));
            Row tag = new Row("rdb_tag");
            tag.set("id", 10);
            tag.set("item_id", 1);
            tag.set("lvl", 2);
            rows.addRow(tag);
            // One update call inserts all three new rows, across both tables.
            api.update(rows);

            SelectQuery select = Rdb.select("rdb_item", 7, "id", "name");
            select.addSelectColumn(Column.getColumn("rdb_tag", "id"));
            // The left join keeps item 2 even though it has no tag, so rdb_tag yields only id 10,
            // read back as a Long.
            select.addJoin(new Join("rdb_item", "rdb_tag", new String[] {"id"}, new String[] {"item_id"}, Join.LEFT_JOIN));
            DataObject found = api.getDataObject(select);
            assertEquals(List.of("a", "b"), values(found, "rdb_item", "name"));
            assertEquals(List.of(10L), values(found, "rdb_tag", "id"));

            UpdateQueryImpl update = new UpdateQueryImpl("rdb_item");
            update.setUpdateColumn("name", "c");
            // Both items are in grp 7, so both names become c and the count is 2.
            update.setCriteria(ZCCriteria.get(Column.getColumn("rdb_item", "grp"), 7, 0));
            try (UpdateStatement statement = api.getUpdateStatement(update))
            {
                assertEquals(2, statement.executeUpdate());
            }
            DeleteQueryImpl delete = new DeleteQueryImpl("rdb_item");
            // Item 1's name is now "c", yet the "C" criteria with false still matches it, as the
            // count of 1 shows; the id criteria keeps item 2 out.
            delete.setCriteria(new Criteria(Column.getColumn("rdb_item", "name"), "C", 0, false).and(new Criteria(Column.getColumn("rdb_item", "id"), 1, 0)));
            assertEquals(1, api.delete(delete));
            // Only item 2, renamed c, is left.
            assertEquals(List.of("c"), values(api.getDataObject(select), "rdb_item", "name"));
        }
    }

    @Test
    void writesInATransactionCommitOrRollBackWithIt() throws Exception
    {
        for (String dialect : List.of("mysql", "postgres"))
        {
            Rdb.use(dialect);
            Rdb.reset();
            TransactionManager manager = DataAccess.getTransactionManager();
            List<Integer> statuses = new ArrayList<>();
            // Id 1 is written and then rolled back, and id 2 is written and then committed, each
            // in its own transaction.
            for (int id : new int[] {1, 2})
            {
                manager.begin();
                // Records each transaction's final status in the order the transactions complete.
                manager.getTransaction().registerSynchronization(new Synchronization()
                {
                    @Override
                    public void beforeCompletion()
                    {
                    }

                    @Override
                    public void afterCompletion(int status)
                    {
                        statuses.add(status);
                    }
                });
                WritableDataObject rows = new WritableDataObject();
                rows.addRow(row("rdb_item", id, "a"));
                api.update(rows);
                // The uncommitted row is visible inside its own transaction, and seeing exactly
                // one row on the second pass shows the rollback removed id 1.
                assertEquals(List.of("a"), values(api.getDataObject(Rdb.select("rdb_item", 7, "name")), "rdb_item", "name"));
                if (id == 1)
                {
                    manager.rollback();
                }
                else
                {
                    manager.commit();
                }
            }
            assertEquals(List.of(Status.STATUS_ROLLEDBACK, Status.STATUS_COMMITTED), statuses);
            // Only the committed id 2 remains in the table.
            assertEquals(List.of(2L), Rdb.run("SELECT id FROM rdb_item"));
        }
    }

    /**
     * Every row gets grp 7, the group that Rdb.select(..., 7, ...) filters on.
     */
    private static Row row(String table, int id, String name)
    {
        Row row = new Row(table);
        row.set("id", id);
        row.set("grp", 7);
        row.set("name", name);
        return row;
    }

    /**
     * Collects the column's values in the order the DataObject yields them.
     */
    private static List<Object> values(DataObject dataObject, String table, String column) throws Exception
    {
        List<Object> values = new ArrayList<>();
        dataObject.get(table, column).forEachRemaining(values::add);
        return values;
    }
}
