/*
 * Aggregate condition on one field. It only records its JSON entry on the query and writes no SQL
 * text. For every aggregate type except COUNT, it checks that the field is numeric and that
 * encryption is supported.
 */
package com.huawei.agconnect.cloud.database;

import java.lang.reflect.Field;

/**
 * AggregateQueryCondition.
 *
 * @param <T> Type
 **/
class AggregateQueryCondition<T extends CloudDBZoneObject> extends SimpleQueryCondition<T> {
    public AggregateQueryCondition(CloudDBZoneQuery<T> query, String fieldName, AggregateQueryType queryType) {
        super(query, fieldName, queryType);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void appendToRequest(FetchRequest fetchRequest) {
        addConditionJson();
    }

    /**
     * {@inheritDoc}.
     */

    @Override
    public void prepare() {
        // Unlike the base prepare, the field is resolved and stored here without any other checks,
        // so COUNT accepts any field type.
        Field field = resolveField();
        setField(field);

        if (getQueryType() != AggregateQueryType.COUNT) {
            checkNumericField(field);
            checkEncryptedSupport(CloudDBAnnotationUtil.isEntireEncrypted(field));
        }
    }
}
