/*
 * Write options carry only the base hints; newInstance gives options with no hints.
 */
package com.zoho.commons.db.rdbms.options;

/**
 * Options of an insert, update or delete.
 */
public class WriteQueryOptions extends QueryOptions<WriteQueryOptions>
{
    public static WriteQueryOptions newInstance()
    {
        return new WriteQueryOptions();
    }
}
