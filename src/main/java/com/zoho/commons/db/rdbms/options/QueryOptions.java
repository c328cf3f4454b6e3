/*
 * Base of the option builders: it keeps hints in the order they are added, and its setters return
 * the concrete subtype so that calls can chain.
 */
package com.zoho.commons.db.rdbms.options;

import java.util.ArrayList;
import java.util.List;

/**
 * The optimizer hints of a statement; setters return the options themselves.
 */
public abstract class QueryOptions<T extends QueryOptions<T>>
{
    private final List<QueryHint> queryHints = new ArrayList<>();

    public T addQueryHint(QueryHint queryHint)
    {
        queryHints.add(queryHint);
        return self();
    }

    public List<QueryHint> getQueryHints()
    {
        return queryHints;
    }

    @SuppressWarnings("unchecked")
    protected T self()
    {
        // The unchecked cast holds because each subclass names itself as T.
        return (T) this;
    }
}
