/*
 * Pagination boundary kinds for a query; each label serves as both name and alias.
 */
package com.huawei.agconnect.cloud.database;

/**
 * 基于字段值检索的类型
 */
enum PaginateQueryType implements QueryType {
    START_AT("StartAt"),
    START_AFTER("StartAfter"),
    END_AT("EndAt"),
    END_BEFORE("EndBefore");
    private final String label;

    PaginateQueryType(String str) {
        this.label = str;
    }

    @Override
    public String getName() {
        return this.label;
    }

    @Override
    public String getAlias() {
        return this.label;
    }
}
