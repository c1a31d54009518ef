/*
 * Base for conditions on one field of the query's object class. It holds the query, the Java field
 * name and the query type, and resolves the reflective Field lazily. prepare resolves the field
 * and enforces the encryption rule. getFieldMappingName supplies the stored column name used by
 * the JSON and SQL builders, and appendCondition writes the quoted column followed by the operator
 * alias.
 */
package com.huawei.agconnect.cloud.database;

import java.lang.reflect.Field;

/**
 * PredicateQuery.
 *
 *
 * @param <T> Type
 **/
abstract class PredicateQuery<T extends CloudDBZoneObject> implements QueryCondition {
    private final CloudDBZoneQuery<T> query;
    private final String fieldName;
    private final QueryType queryType;
    /**
     * Cached Field, set by prepare, by setField or by the first getFieldMappingName call.
     */
    private Field field;

    public PredicateQuery(CloudDBZoneQuery<T> query, String fieldName, QueryType queryType) {
        this.fieldName = fieldName;
        this.query = query;
        this.queryType = queryType;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public QueryType getQueryType() {
        return queryType;
    }

    public CloudDBZoneQuery<T> getQuery() {
        return query;
    }

    /**
     * Looks up the Java field name, not the mapped name, among fields declared directly on the
     * query class. A missing field becomes IllegalArgumentException.
     */
    public Field resolveField() {
        QueryUtils.requireNonNull(fieldName, "Field name must not be null.");

        Field fld;
        try {
            fld = query.getClazz().getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("The field name is null or does not exist.");
        }
        return fld;
    }

    public String getFieldMappingName() {
        // Resolves on first use, so the mapped name is available even if prepare has not run.
        if (field == null) {
            field = resolveField();
        }
        return CloudDBAnnotationUtil.getMappedFieldName(field);
    }

    public void checkEncryptedSupport(boolean isEncryptedField) {
        String queryTypeName = getQueryType().getName();
        // Types accepted by the aggregate, paginate or order validators skip the check and so are
        // allowed on encrypted fields. Any other type fails when the field is encrypted.
        if (QueryTypeValidator.aggregateValidator.isAllowed(queryTypeName)
                || QueryTypeValidator.paginateValidator.isAllowed(queryTypeName)
                || QueryTypeValidator.orderValidator.isAllowed(queryTypeName)) {
            return;
        }

        if (isEncryptedField) {
            throw new IllegalArgumentException("Encrypted field does not support " + queryTypeName + ".");
        }
    }

    public void checkNumericField(Field field) {
        // Checks the declared type's class name, such as java.lang.Integer for an Integer field,
        // with FieldType.isBoxedClassName; any name it rejects counts as not numeric.
        String fieldType = field.getType().getName();
        if (!FieldType.isBoxedClassName(fieldType)) {
            throw new IllegalArgumentException("The field type is not numeric.");
        }
    }

    @Override
    public void prepare() {
        field = resolveField();

        // Null checks are allowed on encrypted fields.
        if (getQueryType() == PredicateQueryType.IS_NULL || getQueryType() == PredicateQueryType.IS_NOT_NULL) {
            return;
        }

        boolean isEncrypted = CloudDBAnnotationUtil.isEntireEncrypted(field);
        checkEncryptedSupport(isEncrypted);
    }

    public void appendCondition(StringBuilder sqlBuilder) {
        String fieldMappingName = getFieldMappingName();
        sqlBuilder.append(QueryConditionFactory.quote(fieldMappingName));
        sqlBuilder.append(getQueryType().getAlias());
    }
}
