/*
 * Reuses the numeric condition for Date fields by converting the date to epoch milliseconds and
 * tagging it with the date field type.
 */
package com.huawei.agconnect.cloud.database;

import java.util.Date;

/**
 * DateQueryCondition.
 *
 * @param <T> Type
 */
class DateQueryCondition<T extends CloudDBZoneObject> extends NumberQueryCondition<Long, T> {
    public DateQueryCondition(CloudDBZoneQuery<T> query, String fieldName,
                              Date dateValue, PredicateQueryType queryType) {
        super(query, fieldName, dateValue.getTime(), queryType, FieldType.OBJECT_FIELD_TYPE_DATE);
    }
}
