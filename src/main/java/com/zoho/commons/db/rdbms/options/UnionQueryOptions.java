/*
 * Union options that, besides the union's own lock, straight-join flag and hints, hold the options
 * of each member select, matched by position.
 */
package com.zoho.commons.db.rdbms.options;

import java.util.ArrayList;
import java.util.List;

/**
 * Options of a union; the options of its selects are added in the order the selects stand in it.
 */
public class UnionQueryOptions extends ReadQueryOptions<UnionQueryOptions>
{
    /**
     * Position k holds the options of the k-th select; the getter returns this list itself, not a
     * copy.
     */
    private final List<SelectQueryOptions> allSelectQueryOptions = new ArrayList<>();

    public static UnionQueryOptions newInstance()
    {
        return new UnionQueryOptions();
    }

    public UnionQueryOptions addSelectQueryOptions(SelectQueryOptions selectQueryOptions)
    {
        allSelectQueryOptions.add(selectQueryOptions);
        return this;
    }

    public List<SelectQueryOptions> getAllSelectQueryOptions()
    {
        return allSelectQueryOptions;
    }
}
