/*
 * Predicate condition that compares a Boolean field with a fixed value. It reports the boolean
 * field type and allows only EQUAL_TO and NOT_EQUAL_TO.
 */
package com.huawei.agconnect.cloud.database;

import java.util.HashSet;
import java.util.Set;

/**
 * BooleanQueryCondition.
 *
 * @param <T> Type
 */
class BooleanQueryCondition<T extends CloudDBZoneObject> extends BasePredicateCondition<Boolean, T> {
    /**
     * A per-instance set filled by an initializer block and returned as is by getSupportedTypes.
     */
    private final HashSet<QueryType> supportedOperators = new HashSet<QueryType>() {
        {
            add(PredicateQueryType.EQUAL_TO);
            add(PredicateQueryType.NOT_EQUAL_TO);
        }
    };

    public BooleanQueryCondition(CloudDBZoneQuery<T> query, String fieldName,
                                 boolean value, PredicateQueryType queryType) {
        super(query, fieldName, value, queryType);
    }

    @Override
    public FieldType getFieldType() {
        return FieldType.OBJECT_FIELD_TYPE_BOOLEAN;
    }

    @Override
    public Set<QueryType> getSupportedTypes() {
        return supportedOperators;
    }
}
