package com.huawei.agconnect.cloud.database;

/**
 * Name is used for condition records and validation, alias for SQL text.
 */
interface QueryType {
    /**
     * Get the query type name
     *
     * @return Query type name
     */
    String getName();

    /**
     * Get the SQL query type
     *
     * @return SQL query type
     */
    String getAlias();
}
