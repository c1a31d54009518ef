/*
 * Applies one relation step, AND, OR or a group bracket, to a query being built. apply validates,
 * lets AND pass with no output, and writes OR and bracket text into the request's SQL. It records
 * each non-AND step as JSON on the query and as a snapshot condition on the request, and only then
 * sets the query's last query type, which the END_GROUP check reads on the next call.
 */
package com.huawei.agconnect.cloud.database;

import org.json.JSONException;
import org.json.JSONObject;

class RelationCondition<T extends CloudDBZoneObject> implements QueryCondition {
    private final CloudDBZoneQuery<T> query;
    private final RelationType relationType;

    public RelationCondition(CloudDBZoneQuery<T> query, RelationType relationType) {
        this.query = query;
        this.relationType = relationType;
    }

    private void appendOr(FetchRequest request) {
        appendConditionType();
        StringBuilder stringBuilder = request.getSqlRequest();
        // After OR is appended, the query's needAppendAnd flag is cleared, as for BEGIN_GROUP;
        // END_GROUP leaves the flag as it is.
        query.appendRelationType(stringBuilder, RelationType.OR);
        request.setSqlRequest(stringBuilder);
        appendTypedCondition(relationType, request);
        query.setNeedAppendAnd(false);
    }

    private void appendBeginGroup(FetchRequest request) {
        appendConditionType();
        StringBuilder stringBuilder = request.getSqlRequest();
        // A group is joined to what precedes it through appendRelationType with AND before the
        // opening bracket is written, and the bracket is also added to the query's group string.
        query.appendRelationType(stringBuilder, RelationType.AND);
        stringBuilder.append(RelationType.BEGIN_GROUP.getAlias());
        query.appendAllGroupStr(RelationType.BEGIN_GROUP);
        appendTypedCondition(RelationType.BEGIN_GROUP, request);
        query.setNeedAppendAnd(false);
    }

    private void appendEndGroup(FetchRequest request) {
        appendConditionType();
        // A bracket closing right after an opening one would form an empty group, so it is refused
        // as a syntax error.
        if (query.getLastQueryType() == RelationType.BEGIN_GROUP) {
            throw new IllegalArgumentException(
                "near \"" + RelationType.END_GROUP.getName() + "\": syntax error.");
        } else {
            query.verifyQueryConditionTypeShouldNotNearByOrAnd(
                RelationType.END_GROUP.getName());
        }
        request.getSqlRequest().append(RelationType.END_GROUP.getAlias());
        query.appendAllGroupStr(RelationType.END_GROUP);
        appendTypedCondition(RelationType.END_GROUP, request);
    }

    @Override
    public void apply(FetchRequest request) {
        validate();
        switch (relationType) {
            case AND:
                // AND records nothing and writes no SQL here; predicate conditions call
                // appendRelationType with AND themselves.
                break;
            case OR:
                appendOr(request);
                break;
            case BEGIN_GROUP:
                appendBeginGroup(request);
                break;
            case END_GROUP:
                appendEndGroup(request);
                break;
            default:
                throw new IllegalArgumentException(
                    "The relation type '" + relationType.getName() + "' is not support.");
        }
        query.setLastQueryType(relationType);
    }

    private void appendConditionType() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("conditionType", relationType.getName());
            query.putQueryConditions(jsonObject);
        } catch (JSONException e) {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void validate() {
        query.checkAllQueryTypeCount();
        // Group brackets skip checkBaseQueryTypeBefore; only AND and OR are checked against the
        // type that came before them.
        if (RelationType.BEGIN_GROUP != relationType && RelationType.END_GROUP != relationType) {
            query.checkBaseQueryTypeBefore(relationType);
        }
    }

    private void appendTypedCondition(QueryType queryType, FetchRequest request) {
        request.addSubscriptionCondition(new FetchRequest.SnapshotCondition(queryType.getName()));
    }
}
