/*
 * Holds the start and the step of a numbered update value: row n gets initial + (n-1) × step, so a
 * start of 10 and a step of 5 give 10, 15, 20.
 */
package com.zoho.commons.db.rdbms.datatype;

/**
 * An update value that numbers the updated rows in key order: the first gets the initial value, each
 * next one the step more.
 */
public class Series
{
    private final long initialValue;
    private final long stepValue;

    public Series(long initialValue, long stepValue)
    {
        this.initialValue = initialValue;
        this.stepValue = stepValue;
    }

    public long getInitialValue()
    {
        return initialValue;
    }

    public long getStepValue()
    {
        return stepValue;
    }
}
