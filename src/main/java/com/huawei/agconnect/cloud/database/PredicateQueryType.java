/*
 * Predicate and ordering kinds, each pairing a name with the SQL fragment getAlias returns for
 * building query text. Comparison fragments end in a ? placeholder filled by a bound argument,
 * while IN, the null checks, ordering and limit carry none.
 */
package com.huawei.agconnect.cloud.database;

/**
 * 基于字段值检索的类型
 */
enum PredicateQueryType implements QueryType {
    DEFAULT_TYPE("DEFAULT", ""),
    ORDER_BY_ASC("ASC", " asc "),
    ORDER_BY_DESC("DESC", " desc "),
    /**
     * The three like variants share one fragment and differ only by name.
     */
    BEGINS_WITH("BeginWith", " like ? "),
    CONTAINS("Contain", " like ? "),
    ENDS_WITH("EndWith", " like ? "),
    EQUAL_TO("EqualTo", " = ? "),
    NOT_EQUAL_TO("NotEqualTo", " != ? "),
    GREATER_THAN("GreaterThan", " > ? "),
    LIMIT_CONDITION("Limit", " limit "),
    GREATER_THAN_OR_EQUAL_TO("GreaterThanOrEqualTo", " >= ? "),
    LESS_THAN("LessThan", " < ? "),
    LESS_THAN_OR_EQUAL_TO("LessThanOrEqualTo", " <= ? "),
    IN("In", " In "),//是否在某个列表中
    IS_NOT_NULL("IsNotNull", " is not null "),
    IS_NULL("IsNull", " is null "),
    ORDER_BY("OrderBy", " order by ");

    private final String name;

    private final String text;

    PredicateQueryType(String name, String text) {
        this.name = name;
        this.text = text;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getAlias() {
        return this.text;
    }
}
