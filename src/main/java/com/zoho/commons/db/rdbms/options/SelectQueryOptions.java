/*
 * Select options, created by newInstance; alongside the statement's hints they keep a map from
 * each derived-column name to that column's own list of hints.
 */
package com.zoho.commons.db.rdbms.options;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Options of a select; hints can also go to the subselect of a derived column, by its name.
 */
public class SelectQueryOptions extends ReadQueryOptions<SelectQueryOptions>
{
    /**
     * Names stay in first-use order, and the hints for one name pile up in the order they are
     * added.
     */
    private final Map<String, List<QueryHint>> derivedColumnQueryHints = new LinkedHashMap<>();

    public static SelectQueryOptions newInstance()
    {
        return new SelectQueryOptions();
    }

    public SelectQueryOptions addDerivedColumnQueryHint(String derivedColumnName, QueryHint queryHint)
    {
        derivedColumnQueryHints.computeIfAbsent(derivedColumnName, name -> new ArrayList<>()).add(queryHint);
        return this;
    }

    public Map<String, List<QueryHint>> getDerivedColumnQueryHints()
    {
        return derivedColumnQueryHints;
    }
}
