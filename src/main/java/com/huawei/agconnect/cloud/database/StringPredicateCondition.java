/*
 * String predicate that accepts the comparisons, IN and the three pattern matches. prepare
 * enforces the length and NUL-character rules, and fillFetchRequest turns pattern queries into
 * percent-wildcard arguments.
 */
package com.huawei.agconnect.cloud.database;

import java.util.HashSet;
import java.util.Set;

class StringPredicateCondition<T extends CloudDBZoneObject> extends BasePredicateCondition<String, T> {
    /**
     * Built per instance by an anonymous HashSet subclass; getSupportedTypes returns this same
     * set, which checkPredicateType consults.
     */
    private final HashSet<QueryType> supportedQueryTypes =
        new HashSet<QueryType>() {
            {
                add(PredicateQueryType.BEGINS_WITH);
                add(PredicateQueryType.CONTAINS);
                add(PredicateQueryType.ENDS_WITH);
                add(PredicateQueryType.EQUAL_TO);
                add(PredicateQueryType.GREATER_THAN);
                add(PredicateQueryType.GREATER_THAN_OR_EQUAL_TO);
                add(PredicateQueryType.LESS_THAN);
                add(PredicateQueryType.LESS_THAN_OR_EQUAL_TO);
                add(PredicateQueryType.NOT_EQUAL_TO);
                add(PredicateQueryType.IN);
            }
        };

    public StringPredicateCondition(
        CloudDBZoneQuery<T> query, String fieldName, String value, PredicateQueryType predicateQueryType) {
        super(query, fieldName, value, predicateQueryType);
    }

    @Override
    public void prepare() {
        super.prepare();
        // The 200-character limit applies only while getFieldType is STRING, so
        // TextPredicateCondition, which returns TEXT, skips it; the NUL check below runs for both.
        if (getFieldType() == FieldType.OBJECT_FIELD_TYPE_STRING) {
            Preconditions.checkStringLength(getTypedValue());
        }
        Preconditions.checkNoNullChar(getTypedValue());
    }

    @Override
    public void fillFetchRequest(FetchRequest request) {
        // For a value ab: BEGINS_WITH binds ab%, ENDS_WITH binds %ab, CONTAINS binds %ab%, and
        // every other type binds ab unchanged.
        if (getQueryType() == PredicateQueryType.BEGINS_WITH) {
            request.addSelectionArgs(getTypedValue() + "%");
        } else if (getQueryType() == PredicateQueryType.ENDS_WITH) {
            request.addSelectionArgs("%" + getTypedValue());
        } else if (getQueryType() == PredicateQueryType.CONTAINS) {
            request.addSelectionArgs("%" + getTypedValue() + "%");
        } else {
            request.addSelectionArgs(getTypedValue());
        }
    }

    @Override
    public FieldType getFieldType() {
        return FieldType.OBJECT_FIELD_TYPE_STRING;
    }

    @Override
    public Set<QueryType> getSupportedTypes() {
        return supportedQueryTypes;
    }
}
