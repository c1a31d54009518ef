/*
 * Condition that carries no value. It writes a fieldName/conditionType JSON entry and, in a
 * request, appends an AND relation and then the field with its operator alias to the SQL text.
 * Aggregate types go to the query's aggregate list and leave the last query type unchanged. Any
 * other type goes to the regular list and becomes the last query type.
 */
package com.huawei.agconnect.cloud.database;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SimpleQueryCondition.
 *
 * @param <T> Type
 **/
class SimpleQueryCondition<T extends CloudDBZoneObject> extends PredicateQuery<T> {
    public SimpleQueryCondition(CloudDBZoneQuery<T> query, String fieldName,
                                QueryType queryType) {
        super(query, fieldName, queryType);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void appendToRequest(FetchRequest fetchRequest) {
        addConditionJson();

        StringBuilder sqlBuilder = fetchRequest.getSqlRequest();

        getQuery().appendRelationType(sqlBuilder, RelationType.AND);
        appendCondition(sqlBuilder);
    }

    /**
     * Add this condition to the query's condition JSON.
     */
    public void addConditionJson() {
        // prepare runs on every call, so the field and encryption checks repeat each time the
        // condition is added.
        prepare();
        try {
            getQuery().checkAllQueryTypeCount();

            JSONObject condition = new JSONObject();
            condition.put("fieldName", getFieldMappingName());
            condition.put("conditionType", getQueryType().getName());
            if (getQueryType() instanceof AggregateQueryType) {
                getQuery().putAggregateQueryConditions(condition);
            } else {
                getQuery().putQueryConditions(condition);
                getQuery().setLastQueryType(getQueryType());
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException();
        }
    }
}
