/*
 * Adds a sort clause for one field. It records the field and direction on the shared query, writes
 * an ORDER_BY entry into the condition JSON and appends the column to the fetch request's order
 * text. The query carries state between successive order-by conditions, including the sorted flag
 * that decides whether the clause starts with "order by" or continues with a comma.
 */
package com.huawei.agconnect.cloud.database;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * OrderByCondition.
 *
 * @param <T> Type
 **/
class OrderByCondition<T extends CloudDBZoneObject> extends SimpleQueryCondition<T> {
    public OrderByCondition(CloudDBZoneQuery<T> query, String fieldName, QueryType queryType) {
        super(query, fieldName, queryType);
    }

    @Override
    public void prepare() {
        // After the base field and encryption checks, the query's placement checks run for this
        // type name; an order-by added after pagination is set is rejected.
        super.prepare();

        getQuery().verifyQueryConditionTypeShouldNotAppearInGroup(getQueryType().getName());
        getQuery().verifyQueryConditionTypeShouldNotNearByOrAnd(getQueryType().getName());

        if (getQuery().isPaginate()) {
            throw new IllegalArgumentException("The query condition of pagination must follow OrderBy.");
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void addConditionJson() {
        // prepare runs first, so the query's order-by list, last type and paginate type change
        // only after validation passes.
        prepare();
        // Record the order-by field.
        getQuery().addAllOrderBys(getFieldMappingName());
        getQuery().setLastQueryType(getQueryType());
        getQuery().setPaginateOrderByType(getQueryType().getName());
        getQuery().checkAllQueryTypeCount();

        try {
            Field field = resolveField();
            boolean isEncrypted = CloudDBAnnotationUtil.isEntireEncrypted(field);

            JSONObject condition = new JSONObject();
            if (isEncrypted) {
                // Encrypted fields are sorted under the mapped name with a #ope suffix, so salary
                // becomes salary#ope; the SQL order text below still uses the plain name.
                condition.put("fieldName", getFieldMappingName() + "#ope");
            } else {
                condition.put("fieldName", getFieldMappingName());
            }
            condition.put("conditionType", PredicateQueryType.ORDER_BY.getName());
            condition.put("value", getQueryType().getName());
            getQuery().putQueryConditions(condition);
        } catch (JSONException e) {
            Log.w("CloudDBZoneQuery", "addOrderByCondition: add direction condition failed.");
            // The JSON failure is logged and rethrown as an IllegalArgumentException with no
            // message or cause.
            throw new IllegalArgumentException();
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void appendToRequest(FetchRequest fetchRequest) {
        addConditionJson();

        StringBuilder orderByBuilder = fetchRequest.getOrder();

        appendCondition(orderByBuilder);
    }

    @Override
    public void appendCondition(StringBuilder sqlBuilder) {
        // The first order-by on a query writes " order by " and sets the flag; later ones start
        // with a comma, giving text like: order by a dir ,b dir.
        if (getQuery().isSorted()) {
            sqlBuilder.append(',');
        } else {
            sqlBuilder.append(" order by ");
            getQuery().setSorted(true);
        }

        String fieldMappingName = getFieldMappingName();

        sqlBuilder.append(QueryConditionFactory.quote(fieldMappingName));
        sqlBuilder.append(' ');
        sqlBuilder.append(getQueryType().getName());
        sqlBuilder.append(' ');
    }
}
