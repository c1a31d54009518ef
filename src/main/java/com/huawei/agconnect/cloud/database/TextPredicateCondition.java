/*
 * String predicate over a Text value: the constructor unwraps it with get(), and the TEXT field
 * type skips the 200-character string limit.
 */
package com.huawei.agconnect.cloud.database;

class TextPredicateCondition<T extends CloudDBZoneObject> extends StringPredicateCondition<T> {
    public TextPredicateCondition(
        CloudDBZoneQuery<T> query, String fieldName, Text value, PredicateQueryType predicateQueryType) {
        super(query, fieldName, value.get(), predicateQueryType);
    }

    @Override
    public FieldType getFieldType() {
        return FieldType.OBJECT_FIELD_TYPE_TEXT;
    }
}
