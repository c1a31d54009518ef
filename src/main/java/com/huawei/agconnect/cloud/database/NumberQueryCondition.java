/*
 * Predicate condition for numeric fields. The caller passes in the concrete FieldType, so one
 * class serves several number types and, through DateQueryCondition, dates.
 */
package com.huawei.agconnect.cloud.database;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * NumberQueryCondition.
 *
 * @param <T> Type
 * @param <E> Type
 **/
class NumberQueryCondition<T extends Number, E extends CloudDBZoneObject> extends BasePredicateCondition<T, E> {
    private final FieldType fieldType;

    /**
     * Wrapped as unmodifiable, so callers of getSupportedTypes cannot change it. It allows
     * equality, inequality, the four ordering comparisons and IN.
     */
    private final Set<QueryType> supportedOperators = Collections.unmodifiableSet(new HashSet<QueryType>() {
        {
            add(PredicateQueryType.EQUAL_TO);
            add(PredicateQueryType.NOT_EQUAL_TO);
            add(PredicateQueryType.GREATER_THAN);
            add(PredicateQueryType.GREATER_THAN_OR_EQUAL_TO);
            add(PredicateQueryType.LESS_THAN);
            add(PredicateQueryType.LESS_THAN_OR_EQUAL_TO);
            add(PredicateQueryType.IN);
        }
    });

    public NumberQueryCondition(CloudDBZoneQuery<E> query, String fieldName,
                                T value, PredicateQueryType queryType, FieldType fieldType) {
        super(query, fieldName, value, queryType);
        this.fieldType = fieldType;
    }

    @Override
    public FieldType getFieldType() {
        return fieldType;
    }

    @Override
    public Set<QueryType> getSupportedTypes() {
        return supportedOperators;
    }
}
