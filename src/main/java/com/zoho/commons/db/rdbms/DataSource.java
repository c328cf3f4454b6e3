/*
 * Two connection sources, each carrying the bean name used to look up its connections; the master
 * has none and is reached through the relational API.
 */
package com.zoho.commons.db.rdbms;

/**
 * Where a Connection's connection comes from: the master database (through the relational API) or
 * the read replica (the bean named here).
 */
public enum DataSource
{
    _MASTER(null), _SLAVE("SlaveDataSource");

    private final String beanName;

    DataSource(String beanName)
    {
        this.beanName = beanName;
    }

    /** The bean, by BeanUtil, that gives this data source's connections; null for the master. */
    public String getBeanName()
    {
        return beanName;
    }
}
