package com.huawei.agconnect.cloud.database;

/**
 * The SQL condition node interface.
 **/
interface SqlConditionNode extends QueryCondition {

    /**
     * Get the string of the condition value
     *
     * @return The condition value. It can be JSONArray or String.
     */
    Object getValueJson();

    /**
     * Fill in fields of fetch request proto buffer.
     *
     * @param fetchRequest Fetch request proto buffer
     */
    void fillFetchRequest(FetchRequest fetchRequest);
}
