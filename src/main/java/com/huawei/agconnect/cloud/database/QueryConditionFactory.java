/*
 * Builds query condition objects from user arguments. Predicate values are dispatched on their
 * runtime class to a typed condition, while ordering, null checks, aggregates, relations and
 * pagination each map to one condition class. A helper wraps strings in double quotes.
 */
package com.huawei.agconnect.cloud.database;

import java.util.Arrays;
import java.util.Date;

class QueryConditionFactory {
    public static <T, E extends CloudDBZoneObject> QueryCondition create(
        CloudDBZoneQuery<E> query, String fieldName, T value, PredicateQueryType queryType) {
        // Same as createPredicateCondition, returned as the general QueryCondition type.
        return createPredicateCondition(query, fieldName, value, queryType);
    }

    public static <T, E extends CloudDBZoneObject> SqlConditionNode createPredicateCondition(
        CloudDBZoneQuery<E> query, String fieldName, T value, PredicateQueryType queryType) {
        Preconditions.requireNonNull(
            value,
            PredicateQueryType.IN == queryType ? "Values must not be null." : "Value must not be null.");
        // Class.getName form, such as "java.lang.Integer" or "[Ljava.lang.String;" for a String
        // array, unlike the toString form that Preconditions.fromClassName reads.
        String valueTypeName = value.getClass().getName();
        // Branches are tried in order and the first match wins; a Number whose class name
        // isBoxedClassName does not accept matches none of the later branches and reaches the
        // final throw.
        if (value instanceof Number && FieldType.isBoxedClassName(valueTypeName)) {
            FieldType boxedFieldType = FieldType.fromBoxedClassName(valueTypeName);
            return new NumberQueryCondition<>(query, fieldName, (Number) value, queryType, boxedFieldType);
        } else if (value instanceof Object[] && FieldType.isArrayClassName(valueTypeName)) {
            FieldType arrayFieldType = FieldType.fromArrayClassName(valueTypeName);
            // Arrays.asList gives a fixed-size list view backed by the caller's array; a primitive
            // array such as int[] is not an Object[] and reaches the final throw.
            return new InQueryCondition<>(
                query, fieldName, Arrays.asList((Object[]) value), queryType, arrayFieldType);
        } else if (value instanceof Boolean) {
            return new BooleanQueryCondition<>(query, fieldName, (Boolean) value, queryType);
        } else if (value instanceof Date) {
            return new DateQueryCondition<>(query, fieldName, (Date) value, queryType);
        } else if (value instanceof String) {
            return new StringPredicateCondition<>(query, fieldName, (String) value, queryType);
        } else if (value instanceof Text) {
            return new TextPredicateCondition<>(query, fieldName, (Text) value, queryType);
        }
        throw new IllegalArgumentException(
            "The type of field name '" + fieldName + "' is not support for joint query.");
    }

    public static <T extends CloudDBZoneObject> QueryCondition createQueryTypeCondition(
        CloudDBZoneQuery<T> query, String fieldName, QueryType queryType) {
        // Compared by identity with the enum constants; any type that is not one of these four and
        // not an AggregateQueryType throws.
        if (queryType == PredicateQueryType.ORDER_BY_ASC || queryType == PredicateQueryType.ORDER_BY_DESC) {
            return new OrderByCondition<>(query, fieldName, queryType);
        } else if (queryType == PredicateQueryType.IS_NULL || queryType == PredicateQueryType.IS_NOT_NULL) {
            return new SimpleQueryCondition<>(query, fieldName, queryType);
        } else if (queryType instanceof AggregateQueryType) {
            return new AggregateQueryCondition<>(query, fieldName, (AggregateQueryType) queryType);
        }
        throw new IllegalArgumentException("The query type '" + queryType.getName() + "' is not support.");
    }

    public static <T extends CloudDBZoneObject> QueryCondition createRelationCondition(
        CloudDBZoneQuery<T> query, RelationType relationType) {
        return new RelationCondition<>(query, relationType);
    }

    public static <T extends CloudDBZoneObject> QueryCondition createPaginateCondition(
        CloudDBZoneQuery<T> query, PaginateQueryType queryType, T paginateObject) {
        return new PaginateCondition<>(query, queryType, paginateObject);
    }

    public static String quote(String content) {
        // Null or empty gives an empty string, not a pair of quotes; otherwise abc comes back as
        // "abc" with the content left as is.
        if (content == null || content.isEmpty()) {
            return "";
        }
        return "\"" + content + "\"";
    }
}
