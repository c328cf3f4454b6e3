/*
 * A static helper that is never instantiated; it builds a one-column comparison Criteria by
 * passing its three arguments straight to the library constructor.
 */
package com.zoho.commons.db.rdbms.criteria;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;

public final class ZCCriteria
{
    private ZCCriteria()
    {
    }

    /**
     * The column compared with the value by the comparator (0: equal).
     */
    public static Criteria get(Column column, Object value, int comparator)
    {
        return new Criteria(column, value, comparator);
    }
}
