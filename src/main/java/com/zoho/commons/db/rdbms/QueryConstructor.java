/*
 * Declares the SQL builders of the database layer, with one implementation per supported database,
 * chosen at each getInstance call from the database type the relational API reports. Callers pass
 * the query model plus options such as locks and hints and get SQL text back. Binding the values
 * is left to UpdateStatement and RelAPIUtil, which bind in the order the builder places its
 * placeholders. DBAccessAPI.update binds insert values in the map's own iteration order, so a
 * builder has to place the placeholders in that order.
 */
package com.zoho.commons.db.rdbms;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UpdateQuery;
import com.zoho.commons.db.rdbms.options.SelectQueryOptions;
import com.zoho.commons.db.rdbms.options.UnionQueryOptions;
import com.zoho.commons.db.rdbms.options.WriteQueryOptions;
import com.zoho.commons.exception.ZCLException;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Builds a database's SQL from the query model. Values stand as ? placeholders, bound in order by
 * whoever runs the SQL (the relational API's getParameters gives them for a query).
 */
public interface QueryConstructor
{
    /** The relational API: SQL generation and connections for the configured database. */
    RelationalAPI REL_API = RelationalAPI.getInstance();

    /**
     * The constructor of the configured database type: mysql, postgres or mssql.
     */
    static QueryConstructor getInstance()
    {
        // The type is read on every call and a new constructor object is created each time;
        // nothing is cached.
        String dbType = REL_API.getDBAdapter().getDBType();
        return switch (dbType)
        {
            case "mysql" -> new QueryConstructorMySQL();
            case "postgres" -> new QueryConstructorPostgres();
            case "mssql" -> new QueryConstructorMSSQL();
            // Any other database type fails here, at the first call, with a ZCLException.
            default -> throw new ZCLException("No query constructor for " + dbType);
        };
    }

    /**
     * SQL for a select; the options carry its lock type, its hints, the straight-join flag and the
     * hints for derived columns.
     */
    String getSelectSql(SelectQuery query, SelectQueryOptions queryOptions) throws QueryConstructionException, MetaDataException, SQLException;

    /**
     * SQL for a union; the options hold one SelectQueryOptions per member select, in the union's
     * order.
     */
    String getUnionSql(UnionQuery unionQuery, UnionQueryOptions queryOptions) throws QueryConstructionException, MetaDataException;

    String getExplainSelectSQL(SelectQuery query, SelectQueryOptions queryOptions) throws QueryConstructionException, SQLException, MetaDataException;

    String getExplainAnalyzeSelectSQL(SelectQuery query, SelectQueryOptions queryOptions) throws QueryConstructionException, SQLException, MetaDataException;

    String getExplainAnalyzeUnionSQL(UnionQuery query, UnionQueryOptions queryOptions) throws QueryConstructionException, MetaDataException;

    /**
     * An INSERT of one row from the map; DBAccessAPI.update binds the map's values in the map's
     * iteration order.
     */
    String getInsertSql(String tableName, Map<Column, Object> insertValues, WriteQueryOptions queryOptions) throws QueryConstructionException;

    /**
     * An INSERT that fills the listed columns, in list order, from the result of the select.
     */
    String getInsertSql(String tableName, List<String> insertColumns, SelectQuery selectQuery) throws SQLException, QueryConstructionException, MetaDataException;

    /** Insert values first, then update values. */
    String getUpsertSql(String tableName, Map<Column, Object> insertValues, Map<Column, Object> updateValues, WriteQueryOptions queryOptions) throws QueryConstructionException, MetaDataException;

    /**
     * Unlike the other builders, this one takes the open connection. UpdateStatement calls it with
     * its own connection and then binds getParameters of the query, plus a repeated copy of the
     * trailing values when the SQL has more placeholders than there are values.
     */
    String getUpdateSql(Connection conn, UpdateQuery query, WriteQueryOptions queryOptions) throws QueryConstructionException, MetaDataException, SQLException;

    /** Update values first, then criteria values. */
    String getUpdateSql(String tableName, Map<Column, Object> updateValues, Criteria criteria, WriteQueryOptions queryOptions) throws QueryConstructionException;

    /**
     * DBAccessAPI.delete binds getParameters of this query to the SQL returned here.
     */
    String getDeleteSql(DeleteQuery query, WriteQueryOptions queryOptions) throws QueryConstructionException;

    String getDeleteSql(String tableName, Criteria criteria, WriteQueryOptions queryOptions) throws QueryConstructionException;

    String getRenameIndexSql(String tableName, String oldIndexName, String newIndexName);

    String getInsertSqlForTimeSeriesDB(String tableName, Map<Column, Object> values) throws QueryConstructionException;

    String getInsertSqlForTimeSeriesDB(String tableName, List<String> columns, SelectQuery selectQuery) throws QueryConstructionException, MetaDataException;
}
