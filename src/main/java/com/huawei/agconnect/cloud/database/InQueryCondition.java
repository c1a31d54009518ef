/*
 * Represents an IN condition as one child predicate per listed value, each built by
 * QueryConditionFactory with the same field and query type. Preparing, filling the fetch request
 * and building JSON all delegate to the children in list order. The SQL text is the quoted column
 * followed by one placeholder per child.
 */
package com.huawei.agconnect.cloud.database;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

/**
 * InQueryCondition.
 *
 * @param <T> Type
 * @param <E> Type
 **/
class InQueryCondition<T, E extends CloudDBZoneObject> extends BasePredicateCondition<List<T>, E> {
    /**
     * Supplied by the caller and reported as is; it is not derived from the values.
     */
    private final FieldType fieldType;
    private final List<SqlConditionNode> conditions;
    private final HashSet<QueryType> supportedOperators = new HashSet<QueryType>() {
        {
            add(PredicateQueryType.IN);
        }
    };

    public InQueryCondition(CloudDBZoneQuery<E> query, String fieldName,
                            List<T> valueList, PredicateQueryType queryType, FieldType fieldType) {
        super(query, fieldName, valueList, queryType);
        this.fieldType = fieldType;
        // Children are built eagerly, so any exception the factory throws for a value surfaces at
        // construction, not in prepare.
        this.conditions = new ArrayList<SqlConditionNode>(getTypedValue().size());
        for (T value : getTypedValue()) {
            SqlConditionNode condition = QueryConditionFactory.createPredicateCondition(
                query, fieldName, value, queryType
            );
            conditions.add(condition);
        }
    }

    @Override
    public void prepare() {
        // The parent checks the field and encryption first, then each child is prepared in list
        // order.
        super.prepare();
        for (QueryCondition condition : conditions) {
            condition.prepare();
        }
    }

    @Override
    public Object getValueJson() {
        return toJsonArray();
    }

    @Override
    public void fillFetchRequest(FetchRequest fetchRequest) {
        // Each child adds its own value to the request, in the same order as the placeholders
        // written by appendCondition.
        for (SqlConditionNode condition : conditions) {
            condition.fillFetchRequest(fetchRequest);
        }
    }

    @Override
    public FieldType getFieldType() {
        return fieldType;
    }

    /**
     * Collect the values of the IN conditions into a JSON array.
     *
     * @return JSONArray Use a list to store values corresponding to the in operator
     */
    public JSONArray toJsonArray() {
        // Example: values 3 and 5 give two children, whose getValueJson results become a
        // two-element JSONArray in list order.
        List<Object> inNode = new ArrayList<Object>(getTypedValue().size());
        for (SqlConditionNode operand : conditions) {
            inNode.add(operand.getValueJson());
        }
        return new JSONArray(inNode);
    }

    @Override
    public Set<QueryType> getSupportedTypes() {
        return supportedOperators;
    }

    @Override
    public void appendCondition(StringBuilder sqlBuilder) {
        String columnName = getFieldMappingName();
        sqlBuilder.append(QueryConditionFactory.quote(columnName));
        sqlBuilder.append(" IN ");

        sqlBuilder.append(" ( ");
        int size = conditions.size();
        // An empty list closes the parenthesis at once, so the text has no placeholders.
        if (size == 0) {
            sqlBuilder.append(" )");
            return;
        }
        // Example: three values append "? ,? ,? )" after the opening parenthesis.
        for (int i = 0; i < size; i++) {
            //Do not append ',' to the last condition.
            String suffix = i < size - 1 ? "? ," : "? )";
            sqlBuilder.append(suffix);
        }
    }
}
