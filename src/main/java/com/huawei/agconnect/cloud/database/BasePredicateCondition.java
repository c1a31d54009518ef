/*
 * Validates one field-to-value predicate against the query's model, records it on the query as
 * JSON and on the request as a snapshot condition, then writes its SQL text and bound argument.
 * apply drives recordCondition, which runs prepare first, so every check fires before the query or
 * request changes. Subclasses supply the supported query types and the field type, and may
 * override how the value is bound.
 */
package com.huawei.agconnect.cloud.database;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class BasePredicateCondition<T, E extends CloudDBZoneObject> extends PredicateQuery<E>
    implements SqlConditionNode {
    private final T value;

    public BasePredicateCondition(
        CloudDBZoneQuery<E> cloudDBZoneQuery, String fieldName, T value, PredicateQueryType predicateQueryType) {
        super(cloudDBZoneQuery, fieldName, predicateQueryType);
        this.value = value;
    }

    /**
     * Applies only to IN with a JSONArray value: an array of length zero throws, while any other
     * query type or value form passes untouched.
     */
    private void checkNotEmptyIn() {
        if (getQueryType() == PredicateQueryType.IN && getValueJson() instanceof JSONArray) {
            if (((JSONArray) getValueJson()).length() > 0) {
                return;
            }
            throw new IllegalArgumentException("Query value condition is empty.");
        }
    }

    /**
     * Order matters: recordCondition validates and records the condition before SQL text and then
     * the argument are appended, so a failed check leaves the SQL untouched.
     */
    @Override
    public void apply(FetchRequest request) {
        recordCondition(request);
        StringBuilder sqlRequest = request.getSqlRequest();
        getQuery().appendRelationType(sqlRequest, RelationType.AND);
        appendCondition(sqlRequest);
        fillFetchRequest(request);
    }

    @Override
    public Object getValueJson() {
        return this.value;
    }

    @Override
    public void fillFetchRequest(FetchRequest request) {
        // Binds getTypedValue, while the JSON record and DataValue below use getValueJson, so a
        // subclass can change either form alone.
        request.addSelectionArgs(getTypedValue());
    }

    public void recordCondition(FetchRequest request) {
        prepare();
        try {
            // If this count check throws, none of the recording below has happened on the query or
            // the request.
            getQuery().checkAllQueryTypeCount();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("conditionType", getQueryType().getName());
            jsonObject.put("fieldName", getFieldMappingName());
            jsonObject.put("fieldType", getFieldType().getCode());
            jsonObject.put("value", getValueJson());
            DataValue dataValue = new DataValue(getFieldType(), getValueJson());
            request.addSubscriptionCondition(
                new FetchRequest.SnapshotCondition(
                    getFieldMappingName(), getFieldType(), getQueryType().getName(), dataValue));
            getQuery().putQueryConditions(jsonObject);
            // Set last, after the condition is stored; RelationCondition reads it through
            // getLastQueryType in its END_GROUP check.
            getQuery().setLastQueryType(getQueryType());
        } catch (JSONException e) {
            // The JSONException is replaced by an IllegalArgumentException that carries no message
            // or cause.
            throw new IllegalArgumentException();
        }
    }

    public FieldType getFieldType() {
        // Base default; subclasses override it, and checkFieldType compares the model field's type
        // code against this one.
        return FieldType.OBJECT_FIELD_TYPE_INVALID;
    }

    public T getTypedValue() {
        return value;
    }

    public void checkPredicateType() {
        if (!getSupportedTypes().contains(getQueryType())) {
            throw new IllegalArgumentException("The predicate query type is not support the field type");
        }
    }

    @Override
    public void prepare() {
        super.prepare();
        checkPredicateType();
        checkFieldType(getFieldType());
        Preconditions.requireNonNull(this.value, "Value(s) must not be null.");
        checkNotEmptyIn();
    }

    private void checkFieldType(FieldType fieldType) {
        // Maps the model field's generic type, in Class.toString form, to a FieldType: a field
        // declared as java.lang.String gives "class java.lang.String", then
        // OBJECT_FIELD_TYPE_STRING, which matches StringPredicateCondition.
        FieldType valueType = Preconditions.fromClassName(resolveField().getGenericType().toString());
        if (valueType.getCode() != fieldType.getCode()) {
            throw new IllegalArgumentException("The field type mismatches the value type.");
        }
    }

    public abstract Set<QueryType> getSupportedTypes();
}
