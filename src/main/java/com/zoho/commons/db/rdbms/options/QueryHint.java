/*
 * A hint is just its SQL text, so a lambda can supply one.
 */
package com.zoho.commons.db.rdbms.options;

/**
 * An optimizer hint, as it stands in the SQL's hint comment (for example BKA(t1)). Databases
 * without optimizer hints ignore it.
 */
@FunctionalInterface
public interface QueryHint
{
    String getStringForSql();
}
