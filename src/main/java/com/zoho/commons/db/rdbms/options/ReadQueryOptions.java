/*
 * Adds two read settings to the option base, a lock type and a straight-join flag, each set
 * through a setter that returns the options.
 */
package com.zoho.commons.db.rdbms.options;

/**
 * Options of a read: the lock it takes (NONE unless set) and, on MySQL, STRAIGHT_JOIN.
 */
public abstract class ReadQueryOptions<T extends ReadQueryOptions<T>> extends QueryOptions<T>
{
    private LockType lockType = LockType.NONE;
    /**
     * False unless set, so joins keep the optimizer's own order by default.
     */
    private boolean straightJoin;

    public T setLockType(LockType lockType)
    {
        this.lockType = lockType;
        return self();
    }

    public LockType getLockType()
    {
        return lockType;
    }

    public T setStraightJoin(boolean straightJoin)
    {
        this.straightJoin = straightJoin;
        return self();
    }

    public boolean hasStraightJoin()
    {
        return straightJoin;
    }
}
