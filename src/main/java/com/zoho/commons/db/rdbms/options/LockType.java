/*
 * NONE is the lock type that a read's options start with.
 */
package com.zoho.commons.db.rdbms.options;

/**
 * The lock a select takes on the rows it reads.
 */
public enum LockType
{
    SHARED, EXCLUSIVE, EXCLUSIVE_NOWAIT, EXCLUSIVE_SKIP_LOCKED, NONE
}
