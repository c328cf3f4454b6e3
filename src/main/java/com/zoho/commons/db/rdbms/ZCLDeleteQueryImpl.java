/*
 * Adds, to the library's delete query, a list of the tables, by alias, whose rows a multi-table
 * delete removes.
 */
package com.zoho.commons.db.rdbms;

import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * A delete over a base table with joins and criteria that names, by alias, the tables whose rows go
 * (MySQL only).
 */
public class ZCLDeleteQueryImpl extends DeleteQueryImpl
{
    /**
     * Kept in the order the tables are added and not deduplicated; the getter returns this same
     * list, so changes made through it show here.
     */
    private final List<Table> tablesToBeDeleted = new ArrayList<>();

    public ZCLDeleteQueryImpl(Table baseTable)
    {
        super(baseTable);
    }

    public void addTableToBeDeleted(Table table)
    {
        tablesToBeDeleted.add(table);
    }

    public List<Table> getTablesToBeDeleted()
    {
        return tablesToBeDeleted;
    }
}
