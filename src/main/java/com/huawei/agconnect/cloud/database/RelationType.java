/*
 * Logical connectors and grouping parentheses for a query, each with a name and the SQL text
 * getAlias returns, e.g. OR yields " or " and BEGIN_GROUP yields "(".
 */
package com.huawei.agconnect.cloud.database;

/**
 * 自定义类说明: 表关系（与；或；分组开始，分组结束）
 */
enum RelationType implements QueryType {
    AND("And", 1, " and "),
    OR("Or", 2, " or "),
    BEGIN_GROUP("BeginGroup", 3, "("),
    END_GROUP("EndGroup", 4, ")");
    private final String name;

    private final int priority;

    private final String text;

    RelationType(String name, int priority, String str) {
        this.name = name;
        this.priority = priority;
        this.text = str;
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
