package com.huawei.agconnect.cloud.database;

/**
 * The enum Aggregate query type.
 */
enum AggregateQueryType implements QueryType {
    /**
     * The Avg.
     */
    AVG("AVG", 0),
    /**
     * The Sum.
     */
    SUM("SUM", 1),
    /**
     * The Max.
     */
    MAX("MAX", 2),
    /**
     * The Min.
     */
    MIN("MIN", 3),
    /**
     * The Count.
     */
    COUNT("COUNT", 4);

    private final String label;

    private final int code;

    AggregateQueryType(String label, int code) {
        this.label = label;
        this.code = code;
    }

    /**
     * Contains name boolean.
     *
     * @param name the name
     * @return the boolean
     */
    public static boolean containsName(String name) {
        AggregateQueryType[] aggregateQueryTypes = AggregateQueryType.values();
        for (AggregateQueryType aggregateQueryType : aggregateQueryTypes) {
            // Compares the label case-sensitively; a null name throws NullPointerException.
            if (name.equals(aggregateQueryType.getName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getAlias() {
        // Alias and name both return the label.
        return this.label;
    }

    public int getCode() {
        return this.code;
    }

    @Override
    public String getName() {
        return this.label;
    }
}
