package com.huawei.agconnect.cloud.database;

/**
 * One condition of a query. apply writes the whole condition into a fetch request; appendToRequest
 * is what the query calls. Each condition overrides one of the two; the other falls back to it.
 */
interface QueryCondition {
    /**
     * Writes the whole condition into the fetch request.
     *
     * @param request the fetch request
     */
    default void apply(FetchRequest request) {
        // Each default calls the other, so an implementation must override at least one;
        // overriding neither recurses until StackOverflowError.
        appendToRequest(request);
    }

    /**
     * Checks the condition before it is applied.
     */
    default void validate() {
    }

    /**
     * Prepares and checks the condition's field and value.
     */
    default void prepare() {
    }

    /**
     * Adds the condition to the fetch request.
     *
     * @param request the fetch request
     */
    default void appendToRequest(FetchRequest request) {
        apply(request);
    }
}
