/*
 * Checks one pagination anchor object and stores it on the query. apply runs validate and then
 * only sets query state (last type, anchor object, pagination type and flag), appending no SQL
 * text or argument to the request.
 */
package com.huawei.agconnect.cloud.database;

class PaginateCondition<T extends CloudDBZoneObject> implements QueryCondition {
    private final CloudDBZoneQuery<T> query;
    private final PaginateQueryType paginateType;
    private final T paginateObject;

    public PaginateCondition(CloudDBZoneQuery<T> query, PaginateQueryType paginateType, T paginateObject) {
        this.query = query;
        this.paginateType = paginateType;
        this.paginateObject = paginateObject;
    }

    @Override
    public void apply(FetchRequest request) {
        validate();
        query.setLastQueryType(paginateType);
        query.setPaginateObject(paginateObject);
        query.setPaginateType(paginateType);
        query.setPaginate(true);
    }

    @Override
    public void validate() {
        if (paginateObject == null) {
            throw new IllegalArgumentException("The object to be queried in pagination mode cannot be empty.");
        }
        paginateObject.checkStringFieldValid(paginateObject);
        // A second pagination condition is refused, because the first one already set the query's
        // paginate object in apply.
        if (query.getPaginateObject() != null) {
            throw new IllegalArgumentException("Only one pagination query is supported.");
        }
        // Once a limit has been applied, pagination can no longer be added.
        if (query.isHasLimit()) {
            throw new IllegalArgumentException("The query condition of pagination must be before Limit.");
        }
        query.verifyQueryConditionTypeShouldNotAppearInGroup(paginateType.getName());
        query.verifyQueryConditionTypeShouldNotNearByOrAnd(paginateType.getName());
        query.checkAllQueryTypeCount();
    }
}
