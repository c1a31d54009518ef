package com.huawei.agconnect.cloud.database;

import android.util.Log;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query condition of cloud database
 *
 * @param <T> generic class that extends CloudDBZoneObject
 */
public class CloudDBZoneQuery<T extends CloudDBZoneObject> {
    private static final String TAG = "CloudDBZoneQuery";

    /**
     * This caps the total number of query-type calls on one query; see checkAllQueryTypeCount.
     */
    private static final int MAX_QUERY_TYPE_COUNT = 30;

    /**
     * This marks a limit with no offset, so addLimitCondition leaves the "offset" key out.
     */
    private static final int INVALID_OFFSET = -1;

    private final Object lock = new Object();

    private Class<T> mClazz;

    private FetchRequest mFetchRequest;

    private JSONArray queryConditions;

    private JSONArray aggregateQueryConditions;

    private JSONArray tempConditions;

    private final List<String> allOrderBys = new ArrayList<>();

    private boolean isSorted = false;

    private boolean isPaginate = false;

    private boolean hasLimit = false;

    private List<String> primaryKeys = new ArrayList<>();

    private T paginateObject = null;

    private QueryType lastQueryType = PredicateQueryType.DEFAULT_TYPE;

    private PaginateQueryType paginateType;

    private String paginateOrderByType = null;

    private final StringBuilder allGroupStr = new StringBuilder();

    /**
     * This counts currently open groups. It must be zero wherever limit is added.
     */
    private int beginGroupCount = 0;

    private int allQueryTypeCount = 0;

    /**
     * When false, the next appendRelationType call skips writing the alias once.
     */
    private boolean shouldAppendAnd = true;

    private CloudDBZoneQuery() {}

    private CloudDBZoneQuery(FetchRequest fetchRequest, Class<T> type) {
        this.mFetchRequest = fetchRequest;
        this.mClazz = type;
        queryConditions = new JSONArray();
        aggregateQueryConditions = new JSONArray();
        // The primary keys are captured once here. Pagination appends them to the order so that
        // the cursor order is total.
        primaryKeys = CloudDBAnnotationUtil.getPrimaryKeys(type);
    }

    /**
     * Creates a CloudDBZoneQuery instance for the specified type of object
     *
     * @param mClazz class of object type to query of
     * @param <T> generic class that extends CloudDBZoneObject
     * @return CloudDBZoneQuery instance
     */
    public static <T extends CloudDBZoneObject> CloudDBZoneQuery<T> where(
            @NonNull Class<T> mClazz) {
        QueryUtils.requireNonNull(mClazz, "Entity class must not be null.");
        final FetchRequest fetchRequest = new FetchRequest(CloudDBAnnotationUtil.getObjectTypeName(mClazz),
                mClazz);
        return new CloudDBZoneQuery<T>(fetchRequest, mClazz);
    }

    /**
     * Adds a {@link EqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to find.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  equalTo(@NonNull String field, boolean value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.EQUAL_TO));
    }

    /**
     * Adds a {@link EqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to find.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  equalTo(@NonNull String field, byte value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.EQUAL_TO));
    }

    /**
     * Adds a {@link EqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to find.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  equalTo(@NonNull String field, short value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.EQUAL_TO));
    }

    /**
     * Adds a {@link EqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to find.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  equalTo(@NonNull String field, int value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.EQUAL_TO));
    }

    /**
     * Adds a {@link EqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to find.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  equalTo(@NonNull String field, long value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.EQUAL_TO));
    }

    /**
     * Adds a {@link EqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to find.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  equalTo(@NonNull String field, float value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.EQUAL_TO));
    }

    /**
     * Adds a {@link EqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to find.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  equalTo(@NonNull String field, double value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.EQUAL_TO));
    }

    /**
     * Adds a {@link EqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to find.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  equalTo(@NonNull String field, @NonNull String value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.EQUAL_TO));
    }

    /**
     * Adds a {@link EqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to find.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  equalTo(@NonNull String field, @NonNull Date value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.EQUAL_TO));
    }

    /**
     * Adds a {@link EqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to find.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T> equalTo(@NonNull String field, @NonNull Text value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.EQUAL_TO));
    }

    /**
     * Adds a {@link NotEqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to find.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  notEqualTo(@NonNull String field, boolean value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.NOT_EQUAL_TO));
    }

    /**
     * Adds a {@link NotEqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to find.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  notEqualTo(@NonNull String field, byte value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.NOT_EQUAL_TO));
    }

    /**
     * Adds a {@link NotEqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to find.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  notEqualTo(@NonNull String field, short value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.NOT_EQUAL_TO));
    }

    /**
     * Adds a {@link NotEqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to find.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  notEqualTo(@NonNull String field, int value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.NOT_EQUAL_TO));
    }

    /**
     * Adds a {@link NotEqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to find.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  notEqualTo(@NonNull String field, long value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.NOT_EQUAL_TO));
    }

    /**
     * Adds a {@link NotEqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to find.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  notEqualTo(@NonNull String field, float value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.NOT_EQUAL_TO));
    }

    /**
     * Adds a {@link NotEqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to find.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  notEqualTo(@NonNull String field, double value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.NOT_EQUAL_TO));
    }

    /**
     * Adds a {@link NotEqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to find.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  notEqualTo(@NonNull String field, @NonNull String value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.NOT_EQUAL_TO));
    }

    /**
     * Adds a {@link NotEqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to find.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  notEqualTo(@NonNull String field, @NonNull Date value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.NOT_EQUAL_TO));
    }

    /**
     * Adds a {@link NotEqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to find.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T> notEqualTo(@NonNull String field, @NonNull Text value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.NOT_EQUAL_TO));
    }

    /**
     * Adds a {@link LessThan} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  lessThan(@NonNull String field, byte value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.LESS_THAN));
    }

    /**
     * Adds a {@link LessThan} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  lessThan(@NonNull String field, short value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.LESS_THAN));
    }

    /**
     * Adds a {@link LessThan} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  lessThan(@NonNull String field, int value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.LESS_THAN));
    }

    /**
     * Adds a {@link LessThan} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  lessThan(@NonNull String field, long value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.LESS_THAN));
    }

    /**
     * Adds a {@link LessThan} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  lessThan(@NonNull String field, float value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.LESS_THAN));
    }

    /**
     * Adds a {@link LessThan} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  lessThan(@NonNull String field, double value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.LESS_THAN));
    }

    /**
     * Adds a {@link LessThan} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  lessThan(@NonNull String field, @NonNull String value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.LESS_THAN));
    }

    /**
     * Adds a {@link LessThan} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T> lessThan(@NonNull String field, @NonNull Text value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.LESS_THAN));
    }

    /**
     * Adds a {@link LessThan} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  lessThan(@NonNull String field, @NonNull Date value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.LESS_THAN));
    }

    /**
     * Adds a {@link LessThanOrEqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  lessThanOrEqualTo(@NonNull String field, byte value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.LESS_THAN_OR_EQUAL_TO));
    }

    /**
     * Adds a {@link LessThanOrEqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  lessThanOrEqualTo(@NonNull String field, short value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.LESS_THAN_OR_EQUAL_TO));
    }

    /**
     * Adds a {@link LessThanOrEqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(@NonNull String field, int value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.LESS_THAN_OR_EQUAL_TO));
    }

    /**
     * Adds a {@link LessThanOrEqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  lessThanOrEqualTo(@NonNull String field, long value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.LESS_THAN_OR_EQUAL_TO));
    }

    /**
     * Adds a {@link LessThanOrEqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  lessThanOrEqualTo(@NonNull String field, float value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.LESS_THAN_OR_EQUAL_TO));
    }

    /**
     * Adds a {@link LessThanOrEqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  lessThanOrEqualTo(@NonNull String field, double value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.LESS_THAN_OR_EQUAL_TO));
    }

    /**
     * Adds a {@link LessThanOrEqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  lessThanOrEqualTo(@NonNull String field, @NonNull String value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.LESS_THAN_OR_EQUAL_TO));
    }

    /**
     * Adds a {@link LessThanOrEqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(@NonNull String field, @NonNull Text value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.LESS_THAN_OR_EQUAL_TO));
    }

    /**
     * Adds a {@link LessThanOrEqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  lessThanOrEqualTo(@NonNull String field, @NonNull Date value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.LESS_THAN_OR_EQUAL_TO));
    }

    /**
     * Adds a {@link GreaterThan} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  greaterThan(@NonNull String field, byte value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.GREATER_THAN));
    }

    /**
     * Adds a {@link GreaterThan} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  greaterThan(@NonNull String field, short value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.GREATER_THAN));
    }

    /**
     * Adds a {@link GreaterThan} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  greaterThan(@NonNull String field, int value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.GREATER_THAN));
    }

    /**
     * Adds a {@link GreaterThan} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  greaterThan(@NonNull String field, long value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.GREATER_THAN));
    }

    /**
     * Adds a {@link GreaterThan} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  greaterThan(@NonNull String field, float value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.GREATER_THAN));
    }

    /**
     * Adds a {@link GreaterThan} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  greaterThan(@NonNull String field, double value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.GREATER_THAN));
    }

    /**
     * Adds a {@link GreaterThan} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  greaterThan(@NonNull String field, @NonNull String value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.GREATER_THAN));
    }

    /**
     * Adds a {@link GreaterThan} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T> greaterThan(@NonNull String field, @NonNull Text value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.GREATER_THAN));
    }

    /**
     * Adds a {@link GreaterThan} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T> greaterThan(@NonNull String field, @NonNull Date value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.GREATER_THAN));
    }

    /**
     * Adds a {@link GreaterThanOrEqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  greaterThanOrEqualTo(@NonNull String field, byte value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO));
    }

    /**
     * Adds a {@link GreaterThanOrEqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  greaterThanOrEqualTo(@NonNull String field, short value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO));
    }

    /**
     * Adds a {@link GreaterThanOrEqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(@NonNull String field, int value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO));
    }

    /**
     * Adds a {@link GreaterThanOrEqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  greaterThanOrEqualTo(@NonNull String field, long value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO));
    }

    /**
     * Adds a {@link GreaterThanOrEqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  greaterThanOrEqualTo(@NonNull String field, float value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO));
    }

    /**
     * Adds a {@link GreaterThanOrEqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  greaterThanOrEqualTo(@NonNull String field, double value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO));
    }

    /**
     * Adds a {@link GreaterThanOrEqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  greaterThanOrEqualTo(@NonNull String field, @NonNull String value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO));
    }

    /**
     * Adds a {@link GreaterThanOrEqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(@NonNull String field, @NonNull Text value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO));
    }

    /**
     * Adds a {@link GreaterThanOrEqualTo} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  greaterThanOrEqualTo(@NonNull String field, @NonNull Date value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO));
    }

    /**
     * Adds a {@link In} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param array the edge values to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  in(@NonNull String field, @NonNull Byte[] array) {
        return jointQuery(QueryConditionFactory.create(this, field, array, PredicateQueryType.IN));
    }

    /**
     * Adds a {@link In} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param array the edge values to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  in(@NonNull String field, @NonNull Short[] array) {
        return jointQuery(QueryConditionFactory.create(this, field, array, PredicateQueryType.IN));
    }

    /**
     * Adds a {@link In} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param array the edge values to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  in(@NonNull String field, @NonNull Integer[] array) {
        return jointQuery(QueryConditionFactory.create(this, field, array, PredicateQueryType.IN));
    }

    /**
     * Adds a {@link In} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param array the edge values to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  in(@NonNull String field, @NonNull Long[] array) {
        return jointQuery(QueryConditionFactory.create(this, field, array, PredicateQueryType.IN));
    }

    /**
     * Adds a {@link In} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param array the edge values to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  in(@NonNull String field, @NonNull Float[] array) {
        return jointQuery(QueryConditionFactory.create(this, field, array, PredicateQueryType.IN));
    }

    /**
     * Adds a {@link In} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param array the edge values to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  in(@NonNull String field, @NonNull Double[] array) {
        return jointQuery(QueryConditionFactory.create(this, field, array, PredicateQueryType.IN));
    }

    /**
     * Adds a {@link In} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param array the edge values to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  in(@NonNull String field, @NonNull String[] array) {
        return jointQuery(QueryConditionFactory.create(this, field, array, PredicateQueryType.IN));
    }

    /**
     * Adds a {@link In} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param array the edge values to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T> in(@NonNull String field, @NonNull Text[] array) {
        return jointQuery(QueryConditionFactory.create(this, field, array, PredicateQueryType.IN));
    }

    /**
     * Adds a {@link In} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param array the edge values to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  in(@NonNull String field, @NonNull Date[] array) {
        return jointQuery(QueryConditionFactory.create(this, field, array, PredicateQueryType.IN));
    }

    /**
     * Adds a {@link BeginsWith} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  beginsWith(@NonNull String field, @NonNull String value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.BEGINS_WITH));
    }

    /**
     * Adds a {@link BeginsWith} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T> beginsWith(@NonNull String field, @NonNull Text value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.BEGINS_WITH));
    }

    /**
     * Adds a {@link Contains} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  contains(@NonNull String field, @NonNull String value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.CONTAINS));
    }

    /**
     * Adds a {@link Contains} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T> contains(@NonNull String field, @NonNull Text value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.CONTAINS));
    }

    /**
     * Adds a {@link EndsWith} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  endsWith(@NonNull String field, @NonNull String value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.ENDS_WITH));
    }

    /**
     * Adds a {@link EndsWith} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @param value the value to compare.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  endsWith(@NonNull String field, @NonNull Text value) {
        return jointQuery(QueryConditionFactory.create(this, field, value, PredicateQueryType.ENDS_WITH));
    }

    /**
     * Adds a {@link BeginGroup} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  beginGroup() {
        return jointQuery(QueryConditionFactory.createRelationCondition(this, RelationType.BEGIN_GROUP));
    }

    /**
     * Adds a {@link EndGroup} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  endGroup() {
        return jointQuery(QueryConditionFactory.createRelationCondition(this, RelationType.END_GROUP));
    }

    /**
     * Adds a {@link IsNull} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  isNull(@NonNull String field) {
        return jointQuery(QueryConditionFactory.createQueryTypeCondition(this, field, PredicateQueryType.IS_NULL));
    }

    /**
     * Adds a {@link IsNotNull} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param field name of the field to query.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  isNotNull(@NonNull String field) {
        return jointQuery(QueryConditionFactory.createQueryTypeCondition(this, field, PredicateQueryType.IS_NOT_NULL));
    }

    /**
     * Make the query results sorted by an ascending value
     *
     * @param field name of the field to query.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  orderByAsc(@NonNull String field) {
        return jointQuery(QueryConditionFactory.createQueryTypeCondition(this, field, PredicateQueryType.ORDER_BY_ASC));
    }

    /**
     * Make the query results sorted by a descending value
     *
     * @param field name of the field to query.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  orderByDesc(@NonNull String field) {
        return jointQuery(QueryConditionFactory.createQueryTypeCondition(this, field, PredicateQueryType.ORDER_BY_DESC));
    }

    /**
     * Adds a {@link Limit} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param size limit size of the results of the condition.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  limit(int size) {
        // A size of zero is accepted. Only negative values are rejected.
        if (size < 0) {
            throw new IllegalArgumentException("Input Limit can not less than 0.");
        }

        hasLimit = true;
        mFetchRequest.setLimit(" limit " + size);
        // The offset is cleared, so a limit without an offset drops an offset set by an earlier
        // call.
        mFetchRequest.setOffset("");
        addLimitCondition(size, INVALID_OFFSET);
        return this;
    }

    /**
     * Adds a {@link Limit} condition to this cloud db query.
     * when you need link to more than one field need call {@link CloudDBZoneQuery#and()} first
     *
     * @param size limit size of the results of the condition.
     * @param offset offset of the results of the condition.
     * @return This cloud db query.
     */
    public CloudDBZoneQuery<T>  limit(int size, int offset) {
        if ((size < 0) || (offset < 0)) {
            throw new IllegalArgumentException("Input Limit and Offset can not less than 0.");
        }

        hasLimit = true;
        mFetchRequest.setLimit(" limit " + size);
        mFetchRequest.setOffset(" offset " + offset);

        addLimitCondition(size, offset);
        return this;
    }

    /**
     * Return a CloudDBZoneQuery object after join start at query
     *
     * @param object result value of the previous page
     * @return This cloud db query a CloudDBZoneQuery object
     */
    public CloudDBZoneQuery<T>  startAt(T object) {
        return jointQuery(QueryConditionFactory.createPaginateCondition(this, PaginateQueryType.START_AT, object));
    }

    /**
     * Return a CloudDBZoneQuery object after join start after query
     *
     * @param object result value of the previous page
     * @return This cloud db query a CloudDBZoneQuery object
     */
    public CloudDBZoneQuery<T> startAfter(T object) {
        return jointQuery(QueryConditionFactory.createPaginateCondition(this, PaginateQueryType.START_AFTER, object));
    }

    /**
     * Return a CloudDBZoneQuery object after join end at query
     *
     * @param object result value of the previous page
     * @return This cloud db query a CloudDBZoneQuery object
     */
    public CloudDBZoneQuery<T> endAt(T object) {
        return jointQuery(QueryConditionFactory.createPaginateCondition(this, PaginateQueryType.END_AT, object));
    }

    /**
     * Return a CloudDBZoneQuery object after join end before query
     *
     * @param object result value of the previous page
     * @return This cloud db query a CloudDBZoneQuery object
     */
    public CloudDBZoneQuery<T> endBefore(T object) {
        return jointQuery(QueryConditionFactory.createPaginateCondition(this, PaginateQueryType.END_BEFORE, object));
    }

    /**
     * Returns a CloudDBZoneQuery object after determined the query conditions are combined
     *
     * @return This cloud db query a CloudDBZoneQuery object
     */
    public CloudDBZoneQuery<T> and() {
        return jointQuery(QueryConditionFactory.createRelationCondition(this, RelationType.AND));
    }

    /**
     * Returns a CloudDBZoneQuery object after determined the query conditions are combined
     *
     * @return This cloud db query a CloudDBZoneQuery object
     */
    public CloudDBZoneQuery<T> or() {
        return jointQuery(QueryConditionFactory.createRelationCondition(this, RelationType.OR));
    }

    /**
     * Returns FetchRequest containing all query conditions
     *
     * @return the combined FetchRequest object
     */
    public FetchRequest getFetchRequest() {
        synchronized (lock) {
            // The native request is built under the lock shared with aggregate generation.
            mFetchRequest.generateNativeFetchRequest();
        }
        return mFetchRequest;
    }

    /**
     * Returns whether the query is a paginated query
     *
     * @return true if the query is paginated
     */
    public boolean isPaginate() {
        return isPaginate;
    }

    public static class AggregateQueryResult<E extends Number> {
        private E result;

        public Number getNumberResult() {
            return result;
        }
    }

    /**
     * Query policy
     */
    public enum CloudDBZoneQueryPolicy {
        /**
         * only query from local stored data
         */
        POLICY_QUERY_FROM_LOCAL_ONLY(1),

        /**
         * only query from cloud stored data
         */
        POLICY_QUERY_FROM_CLOUD_ONLY(2),

        /**
         * query from both local and cloud stored data
         */
        POLICY_QUERY_DEFAULT(3);

        /**
         * The index is the numeric code returned for each policy: 1, 2 or 3.
         */
        private final int sourceIndex;

        CloudDBZoneQueryPolicy(int index) {
            this.sourceIndex = index;
        }

        /**
         * Return the index
         *
         * @return index of the CloudDBZoneQueryPolicy object
         */
        public int getIndex() {
            return sourceIndex;
        }
    }

    /**
     * Adds the limit condition to this cloud db query.
     *
     * @param number limit size of the results of the condition.
     * @param offset offset of the results of the condition.
     */
    private void addLimitCondition(int number, int offset) {
        final PredicateQueryType limitType = PredicateQueryType.LIMIT_CONDITION;
        verifyQueryConditionTypeShouldNotAppearInGroup(limitType.getName());
        verifyQueryConditionTypeShouldNotNearByOrAnd(limitType.getName());

        try {
            JSONObject valueObject = new JSONObject();
            // When no offset is given, INVALID_OFFSET (-1) leaves the "offset" key out entirely.
            if (offset != INVALID_OFFSET) {
                valueObject.put("offset", offset);
            }
            valueObject.put("number", number);
            // A second limit call replaces the value of the existing LIMIT condition instead of
            // adding another one.
            for (int index = 0; index < queryConditions.length(); index++) {
                JSONObject queryItem = queryConditions.getJSONObject(index);
                if (PredicateQueryType.LIMIT_CONDITION.
                    getName().equals(queryItem.getString("conditionType"))) {
                    queryItem.put("value", valueObject);
                    return;
                }
            }
            JSONObject tempLimitCondition = new JSONObject();
            tempLimitCondition.put("conditionType", PredicateQueryType.LIMIT_CONDITION.getName());
            tempLimitCondition.put("value", valueObject);
            queryConditions.put(tempLimitCondition);
        } catch (JSONException jsonExp) {
            Log.w(TAG, "addLimitCondition: add limit condition failed.");
            throw new IllegalArgumentException();
        }
    }

    /**
     * Add the local paginate query arguments.
     */
    private void addLocalPaginateQueryArgs() {
        // Arguments are bound in allOrderBys order, which is the same order as the tuple columns
        // and "?" placeholders built in supplementsLocalPaginateQuery.
        for (String orderByField : allOrderBys) {
            Field field = CloudDBZoneObjectSchema.getFieldByName(orderByField, mClazz);
            QueryUtils.makeAccessible(field);
            // Reflection requires the field to be accessible before its value is read from the
            // paginate object.
            try {
                Object fieldValue = field.get(paginateObject);
                if (fieldValue == null) {
                    throw new IllegalArgumentException(
                        "The query object primary or OrderBy key values must be set.");
                }
                String fieldType = field.getGenericType().toString();
                FieldType fieldTypeToFetchRequest = QueryUtils.fromClassName(fieldType);
                String queryString = fieldValue.toString();
                switch (fieldTypeToFetchRequest) {
                    case OBJECT_FIELD_TYPE_BYTE:
                        mFetchRequest.addSelectionArgs(Byte.valueOf(queryString));
                        break;
                    case OBJECT_FIELD_TYPE_SHORT:
                        mFetchRequest.addSelectionArgs(Short.valueOf(queryString));
                        break;
                    case OBJECT_FIELD_TYPE_INT:
                        mFetchRequest.addSelectionArgs(Integer.valueOf(queryString));
                        break;
                    case OBJECT_FIELD_TYPE_LONG:
                        mFetchRequest.addSelectionArgs(Long.valueOf(queryString));
                        break;
                    case OBJECT_FIELD_TYPE_FLOAT:
                        mFetchRequest.addSelectionArgs(Float.valueOf(queryString));
                        break;
                    case OBJECT_FIELD_TYPE_DOUBLE:
                        mFetchRequest.addSelectionArgs(Double.valueOf(queryString));
                        break;
                    case OBJECT_FIELD_TYPE_STRING:
                        // String fields use the original object value, not queryString. The result
                        // for this case is the same.
                        mFetchRequest.addSelectionArgs(String.valueOf(fieldValue));
                        break;
                    case OBJECT_FIELD_TYPE_DATE:
                        // Date values are bound as epoch milliseconds. A value that is not a Date
                        // gets no argument at all, which leaves the placeholder count one short.
                        addSelectionArgsDate(field);
                        break;
                    default:
                        throw new IllegalArgumentException(
                            "The query object has illegal type field.");
                }
            } catch (IllegalAccessException illegalExp) {
                throw new IllegalArgumentException("Get input query object field value failed.");
            }
        }
    }

    /**
     * Adds all OrderBy keys that not made in sorting to order statement.
     *
     * @param field field name of the condition to query.
     * @param orderByType PaginateOrderBy type to query.
     */
    private void addPrimaryKeyToOrderByCondition(String field, String orderByType) {
        try {
            // This call only checks that the field exists on the model. Its return value is not
            // used.
            CloudDBZoneObjectSchema.getFieldByName(field, mClazz);
            JSONObject fieldDirection = new JSONObject();
            fieldDirection.put("fieldName", field);
            fieldDirection.put("conditionType", PredicateQueryType.ORDER_BY.getName());
            fieldDirection.put("value", orderByType);

            tempConditions.put(fieldDirection);
        } catch (JSONException jsonExp) {
            Log.w(TAG, "addPaginateOrderByCondition: add direction condition failed.");
            throw new IllegalArgumentException();
        }
    }

    /**
     * Adds a SelectionArgs statement .
     *
     * @param field field name of the condition to query.
     */
    private void addSelectionArgsDate(Field field) throws IllegalAccessException {
        Object filedValue = field.get(paginateObject);
        if (filedValue instanceof Date) {
            mFetchRequest.addSelectionArgs(((Date) filedValue).getTime());
        }
    }

    /**
     * Checks the beginGroup and endGroup pair in current query conditions
     * is in a right pattern.
     *
     * @param condition in allGroupStr which recorded all the group conditions in the query condition
     * that must in right pair
     * @return true if every group is closed in the right order
     */
    private boolean checkGroupDirectionValidity(String condition) {
        // For example, "(())" is valid, while ")(" and "(()" are not.
        LinkedList<Character> groupDirectionStack = new LinkedList<>();

        for (int index = 0; index < condition.length(); index++) {
            char queryItem = condition.charAt(index);
            if (queryItem == '(') {
                groupDirectionStack.push(')');
            } else {
                // Each "(" pushes its expected ")". A ")" with no open group, or one that does not
                // match, fails at once.
                if (groupDirectionStack.isEmpty() || groupDirectionStack.peek() != queryItem) {
                    return false;
                }

                groupDirectionStack.pop();
            }
        }

        // The string is valid only when every group has been closed. An empty string is valid.
        return groupDirectionStack.isEmpty();
    }

    /**
     * Encrypts the values of comparison conditions on entirely encrypted fields when needed.
     *
     * @param regionName region name passed to the value encryption
     */
    private void encryptionQueryCondition(String regionName, long zoneHandle, boolean needEncrypt)
            throws JSONException {
        if (!needEncrypt) {
            Log.d(TAG, "no need to encrypt");
            return;
        }

        for (int index = 0; index < tempConditions.length(); index++) {
            JSONObject queryCondition = tempConditions.getJSONObject(index);
            String currentQueryType = queryCondition.getString("conditionType");
            // Only comparison conditions carry a value worth encrypting. All other conditions are
            // left unchanged.
            if (!QueryTypeValidator.comparisonValidator.isAllowed(currentQueryType)) {
                continue;
            }

            // DataValue is built before the encryption check using the plain value's original
            // type, because fieldType is overwritten below.
            FieldType fieldType = FieldType.fromCode(queryCondition.getInt("fieldType"));
            Object plainValue = queryCondition.get("value");
            DataValue dataValue = new DataValue(fieldType, plainValue);

            String localColumnName = queryCondition.getString("fieldName");
            Field localColumnField = CloudDBZoneObjectSchema.getFieldByName(localColumnName, mClazz);
            if (!CloudDBAnnotationUtil.isEntireEncrypted(localColumnField)) {
                continue;
            }
            // A fully encrypted field is matched against its "#ope" column. The value is sent as
            // an encrypted string, so the field type becomes STRING.
            queryCondition.put("fieldName", localColumnName + "#ope");
            queryCondition.put("fieldType", FieldType.OBJECT_FIELD_TYPE_STRING.getCode());
            String encryptedItem = dataValue.encryptedObject(regionName, zoneHandle,
                CloudDBAnnotationUtil.getObjectTypeName(mClazz), localColumnName);
            queryCondition.put("value", encryptedItem);
        }
    }

    /**
     * Generate aggregate query condition to combine all query conditions to one string.
     */
    private void generateAggregateQueryCondition(String regionName, long zoneHandle, boolean needEncrypt) {
        try {
            if (paginateObject != null) {
                // Aggregate queries verify pagination rules too. verifyPaginationQuery rejects any
                // aggregate condition type, so an aggregate query with a paginate object always
                // fails.
                verifyPaginationQuery(queryConditions);
                verifyPaginationQuery(aggregateQueryConditions);
            }
            // The temp conditions are rebuilt from scratch on every call, so repeated generation
            // does not pile up entries.
            generateTempQueryConditions();
            checkQueryConditionValidity();
            // Encryption rewrites tempConditions in place, so it has to come after they are
            // rebuilt.
            encryptionQueryCondition(regionName, zoneHandle, needEncrypt);

            JSONObject allConditions = new JSONObject();
            allConditions.put("queryConditions", tempConditions);

            mFetchRequest.setQueryCondition(allConditions.toString());
        } catch (JSONException jsonExp) {
            Log.w(TAG, "generate query condition failed.");
            throw new IllegalArgumentException();
        }
    }

    /**
     * Generate pagination condition to combine all query conditions to one string.
     */
    private void generatePaginationCondition(String regionName, long zoneHandle, boolean needEncrypt)
            throws JSONException {
        if (paginateObject == null) {
            return;
        }
        verifyPaginationQuery(queryConditions);
        verifyPaginationQuery(aggregateQueryConditions);

        // Add the primary keys to the order by fields.
        supplementsOrderByFields();

        // This step must run after supplementsOrderByFields, because the cursor values are read
        // for every key in allOrderBys, including primary keys appended there.
        supplementsCloudPaginateQuery(regionName, zoneHandle, needEncrypt);
        supplementsLocalPaginateQuery();
        // The selection arguments are added after the SQL tuple is built, in the same key order.
        addLocalPaginateQueryArgs();
    }

    /**
     * Generate temp query conditions by ignore extra info
     */
    private void generateTempQueryConditions() {
        tempConditions = new JSONArray();

        try {
            for (int index = 0; index < queryConditions.length(); index++) {
                JSONObject queryItem = queryConditions.getJSONObject(index);
                JSONObject tempItem = new JSONObject();
                if (queryItem.has("conditionType")) {
                    tempItem.put("conditionType", queryItem.getString("conditionType"));
                }
                if (queryItem.has("fieldName")) {
                    tempItem.put("fieldName", queryItem.getString("fieldName"));
                }
                if (queryItem.has("fieldType")) {
                    tempItem.put("fieldType", queryItem.getInt("fieldType"));
                }
                if (queryItem.has("value")) {
                    tempItem.put("value", queryItem.get("value"));
                }

                // Only the four known keys are copied, so extra bookkeeping keys are never
                // serialized.
                tempConditions.put(index, tempItem);
            }

            for (int index = 0; index < aggregateQueryConditions.length(); index++) {
                JSONObject queryItem = aggregateQueryConditions.getJSONObject(index);
                JSONObject tempItem = new JSONObject();
                if (queryItem.has("conditionType")) {
                    tempItem.put("conditionType", queryItem.getString("conditionType"));
                }
                if (queryItem.has("fieldName")) {
                    tempItem.put("fieldName", queryItem.getString("fieldName"));
                }

                // Aggregate conditions are placed after the regular ones. Only their type and
                // field name are copied.
                tempConditions.put(queryConditions.length() + index, tempItem);
            }
        } catch (JSONException jsonExp) {
            Log.w(TAG, "generate temp query conditions failed.");
            throw new IllegalArgumentException();
        }
    }

    /**
     * Checks whether the OrderBy Primarykey is already exists in the query condition
     *
     * @return true means the condition is exists
     */
    private boolean isPrimaryKeyInCondition(String primaryKey) {
        try {
            for (int i = 0; i < tempConditions.length(); i++) {
                JSONObject queryItem = tempConditions.getJSONObject(i);
                if (PredicateQueryType.ORDER_BY.
                    getName().equals(queryItem.getString("conditionType"))
                    && primaryKey.equals(queryItem.getString("fieldName"))) {
                    return true;
                }
            }
            return false;
        } catch (JSONException jsonExp) {
            Log.w(TAG, "check primary key in condition failed.");
            throw new IllegalArgumentException();
        }
    }

    /**
     * Adds a new query type to continue query
     *
     * @param queryCondition which will be added to next query
     * @return This query a CloudDBZoneQuery object
     */
    private CloudDBZoneQuery<T> jointQuery(QueryCondition queryCondition) {
        queryCondition.appendToRequest(mFetchRequest);
        return this;
    }

    /**
     * Removes a trailing comma or space from the builder
     *
     * @param fastAppender which will be modified
     */
    private void removeLastInvalidCharacter(StringBuilder fastAppender) {
        int length = fastAppender.length();
        // An empty builder is left unchanged.
        if (length == 0) {
            return;
        }

        int lastIndex = length - 1;
        char lastChar = fastAppender.charAt(lastIndex);
        // Only one trailing comma or space is removed per call.
        if (lastChar == ',' || lastChar == ' ') {
            fastAppender.deleteCharAt(lastIndex);
        }
    }

    /**
     * Supplement the paginate query to finish cloud pagination.
     *
     * @param regionName region name passed to the value encryption
     * @param zoneHandle zone handle passed to the value encryption
     * @param needEncrypt whether entirely encrypted fields are encrypted
     */
    private void supplementsCloudPaginateQuery(String regionName, long zoneHandle, boolean needEncrypt)
            throws JSONException {
        JSONArray userInputOrders = new JSONArray();
        for (String orderByField : allOrderBys) {
            Field field = CloudDBZoneObjectSchema.getFieldByName(orderByField, mClazz);
            QueryUtils.makeAccessible(field);
            Object fieldValue;
            try {
                fieldValue = field.get(paginateObject);
                if (fieldValue == null) {
                    throw new IllegalArgumentException(
                        "The query object primary or OrderBy key values must be set.");
                }
            } catch (IllegalAccessException illegalExp) {
                throw new IllegalArgumentException("Get input query object field value failed.");
            }

            // Cursor values on fully encrypted fields are encrypted with the same region and zone handle
            // as the conditions, so the server compares like with like.
            if (needEncrypt && CloudDBAnnotationUtil.isEntireEncrypted(field)) {
                String fieldType = field.getGenericType().toString();
                FieldType fieldTypeToFetchRequest = QueryUtils.fromClassName(fieldType);
                DataValue originValue = new DataValue(fieldTypeToFetchRequest, fieldValue);
                fieldValue = originValue.encryptedObject(regionName, zoneHandle,
                    CloudDBAnnotationUtil.getObjectTypeName(mClazz), orderByField);
            }

            // Dates are sent as epoch milliseconds and Text as its inner value. Everything else
            // goes into the JSON array unchanged.
            if (fieldValue instanceof Date) {
                userInputOrders.put(((Date) fieldValue).getTime());
            } else if (fieldValue instanceof Text) {
                userInputOrders.put(((Text) fieldValue).get());
            } else {
                userInputOrders.put(fieldValue);
            }
        }
        JSONObject paginateCondition = new JSONObject();
        // paginateType must already be set by a pagination condition, or this throws a
        // NullPointerException.
        paginateCondition.put("conditionType", paginateType.getName());
        paginateCondition.put("value", userInputOrders);

        tempConditions.put(paginateCondition);
    }

    /**
     * Supplement the paginate query to finish local database pagination.
     */
    private void supplementsLocalPaginateQuery() {
        StringBuilder fastAppender = mFetchRequest.getSqlRequest();
        appendRelationType(fastAppender, RelationType.AND);
        fastAppender.append('(');

        for (String key : allOrderBys) {
            fastAppender.append('"');
            fastAppender.append(key).append('"');
            fastAppender.append(',');
        }

        int length = fastAppender.length();
        // This replaces the trailing comma left by the loop with the closing parenthesis. If
        // allOrderBys were empty, the opening parenthesis itself would be replaced instead.
        fastAppender.replace(length - 1, length, ")");

        // The comparison compares the whole column tuple against the cursor values, for example
        // ("a","id") >= (?,?). A null paginateType would throw here, so a pagination condition
        // must have set it first.
        switch (paginateType) {
            case START_AT:
                if (PredicateQueryType.ORDER_BY_ASC.getName().equals(paginateOrderByType)) {
                    // With ascending order, starting at the cursor row keeps rows whose ordered
                    // tuple is greater than or equal to it. Descending order flips this to less
                    // than or equal.
                    fastAppender.append(" >= ");
                } else {
                    fastAppender.append(" <= ");
                }
                break;
            case START_AFTER:
                if (PredicateQueryType.ORDER_BY_ASC.getName().equals(paginateOrderByType)) {
                    fastAppender.append(" > ");
                } else {
                    fastAppender.append(" < ");
                }
                break;
            case END_AT:
                if (PredicateQueryType.ORDER_BY_ASC.getName().equals(paginateOrderByType)) {
                    fastAppender.append(" <= ");
                } else {
                    fastAppender.append(" >= ");
                }
                break;
            case END_BEFORE:
                if (PredicateQueryType.ORDER_BY_ASC.getName().equals(paginateOrderByType)) {
                    fastAppender.append(" < ");
                } else {
                    fastAppender.append(" > ");
                }
                break;
            default:
                break;
        }

        fastAppender.append('(');
        for (int index = 0; index < allOrderBys.size(); index++) {
            fastAppender.append('?');
            fastAppender.append(',');
        }

        // With two order-by keys the placeholders read "(?,?)". Their count must equal the number
        // of arguments that addLocalPaginateQueryArgs binds.
        int lastIndex = fastAppender.length();
        fastAppender.replace(lastIndex - 1, lastIndex, ")");

        mFetchRequest.setSqlRequest(fastAppender);
    }

    /**
     * Supplement the order by fields.
     */
    private void supplementsOrderByFields() {
        // If the query is not sorted yet, an " order by " clause is started here and each primary
        // key is appended ascending.
        StringBuilder fastAppender = mFetchRequest.getOrder();
        if (!isSorted) {
            fastAppender.append(" order by ");
        }

        for (String primaryKey : primaryKeys) {
            // When the query is already sorted, missing primary keys are appended in the existing
            // direction. This keeps a single direction and a total order for cursor paging.
            if (isSorted) {
                // The primary key is added to the JSON conditions only if no ORDER_BY condition
                // names it yet, which avoids duplicates.
                if (!isPrimaryKeyInCondition(primaryKey)) {
                    addPrimaryKeyToOrderByCondition(primaryKey, paginateOrderByType);
                }

                if (!allOrderBys.contains(primaryKey)) {
                    // The trailing space or comma from the previous entry is stripped before the
                    // ", key dir " separator is added.
                    removeLastInvalidCharacter(fastAppender);

                    fastAppender.append(',');
                    fastAppender.append(QueryConditionFactory.quote(primaryKey));
                    fastAppender.append(' ').append(paginateOrderByType).append(' ');
                    allOrderBys.add(primaryKey);
                }
            } else {
                addPrimaryKeyToOrderByCondition(primaryKey, PredicateQueryType.ORDER_BY_ASC.getName());
                fastAppender.append(QueryConditionFactory.quote(primaryKey));
                fastAppender.append(' ');
                fastAppender.append(PredicateQueryType.ORDER_BY_ASC.getName());
                fastAppender.append(',');
                allOrderBys.add(primaryKey); // Record the order by key that paginate query support.
                // Without user sorting the pagination direction is fixed to ascending. isSorted is
                // set so that later primary keys take the sorted branch.
                paginateOrderByType = PredicateQueryType.ORDER_BY_ASC.getName();
                isSorted = true;
            }
        }

        // The final separator left by either branch is stripped.
        removeLastInvalidCharacter(fastAppender);
    }

    /**
     * Verify EqualTo condition of pagination query type
     * @param currentQueryCondition which will be verified.
     */
    private void verifyConditionEqualTo(@NonNull JSONObject currentQueryCondition) throws JSONException {
        Field field = CloudDBZoneObjectSchema
            .getFieldByName(currentQueryCondition.getString("fieldName").split("#")[0], mClazz);
        String fieldType = field.getGenericType().toString();
        FieldType fieldTypeToFetchRequest = QueryUtils.fromClassName(fieldType);
        if (fieldTypeToFetchRequest == FieldType.OBJECT_FIELD_TYPE_TEXT) {
            throw new IllegalArgumentException("The query of pagination EqualTo field does not support Text.");
        }
    }

    /**
     * Verify orderBy condition of pagination query type
     * @param currentQueryCondition which will be verified.
     */
    private void verifyConditionOrderBy(@NonNull JSONObject currentQueryCondition) throws JSONException {
        Field field = CloudDBZoneObjectSchema
            .getFieldByName(currentQueryCondition.getString("fieldName").split("#")[0], mClazz);
        // All OrderBy entries must share the one pagination direction.
        if (!paginateOrderByType.equals(currentQueryCondition.getString("value"))) {
            throw new IllegalArgumentException("The query of pagination OrderBy support only one type.");
        }
        String fieldType = field.getGenericType().toString();
        FieldType fieldTypeToFetchRequest = QueryUtils.fromClassName(fieldType);
        if (fieldTypeToFetchRequest == FieldType.OBJECT_FIELD_TYPE_BYTE_ARRAY
            || fieldTypeToFetchRequest == FieldType.OBJECT_FIELD_TYPE_TEXT
            || fieldTypeToFetchRequest == FieldType.OBJECT_FIELD_TYPE_BOOLEAN) {
            throw new IllegalArgumentException(
                "The query of pagination OrderBy field does not support ByteArray, Boolean, Text.");
        }
    }

    /**
     * Verify all query conditions of pagination query and next page query.
     * @param queryConditions which will be verified.
     */
    private void verifyPaginationQuery(JSONArray queryConditions) throws JSONException {
        // Duplicate order-by fields are rejected, since each field would otherwise appear twice in
        // the cursor tuple.
        if (allOrderBys.size() != new HashSet<>(allOrderBys).size()) {
            throw new IllegalArgumentException("The query of pagination OrderBy has duplicate field.");
        }
        boolean hasOrderBy = false;
        for (int index = 0; index < queryConditions.length(); index++) {
            JSONObject currentQueryCondition = queryConditions.getJSONObject(index);
            String currentQueryType = currentQueryCondition.getString("conditionType");

            if (AggregateQueryType.containsName(currentQueryType)) {
                throw new IllegalArgumentException("The query condition of pagination does not support aggregate query.");
            }

            // Pagination allows only the condition types accepted by mixedQueryValidator.
            if (!QueryTypeValidator.mixedQueryValidator.isAllowed(currentQueryType)) {
                throw new IllegalArgumentException("The query condition of pagination only support EqualTo, "
                    + "OrderBy, Limit, LessThan, LessThanOrEqualTo, GreaterThan, GreaterThanOrEqualTo.");
            }

            // Equality and range conditions must come before any OrderBy. Text fields are rejected
            // for them.
            if (QueryTypeValidator.equalityRangeValidator.isAllowed(currentQueryType)) {
                if (hasOrderBy) {
                    throw new IllegalArgumentException(
                        "The " + currentQueryType + " must be before OrderBy in the query of pagination.");
                } else {
                    verifyConditionEqualTo(currentQueryCondition);
                }
            }

            if (PredicateQueryType.ORDER_BY.getName().equals(currentQueryType)) {
                verifyConditionOrderBy(currentQueryCondition);
                hasOrderBy = true;
            }
        }
    }

    /**
     * Check the generate query statements are valid or not
     */
    public void checkQueryConditionValidity() {
        // A query may not end on AND or OR, since that would leave a dangling relation.
        if (lastQueryType == RelationType.OR || lastQueryType == RelationType.AND) {
            throw new IllegalArgumentException("near " + "\"" + lastQueryType.getName() + "\"" + ": syntax error.");
        }

        if (!checkGroupDirectionValidity(allGroupStr.toString())) {
            throw new IllegalArgumentException(
                    "The query beginGroup and endGroup should come in pairs with right direction.");
        }
    }

    public void verifyQueryConditionTypeShouldNotAppearInGroup(String conditionType) {
        // Limit is rejected while any beginGroup is still unclosed.
        if (beginGroupCount != 0) {
            throw new IllegalArgumentException("near " + "\"" + conditionType + "\"" + ": syntax error.");
        }
    }

    public void verifyQueryConditionTypeShouldNotNearByOrAnd(String conditionType) {
        if (lastQueryType == RelationType.OR || lastQueryType == RelationType.AND) {
            throw new IllegalArgumentException("near " + "\"" + conditionType + "\"" + ": syntax error.");
        }
    }

    /**
     * Check the query types are before AND/OR/endGroup
     * or just before AND/OR from a beginGroup
     */
    public void checkBaseQueryTypeBefore(RelationType queryType) {
        // A relation is allowed only after a real predicate or after END_GROUP. A relation at the
        // start, or right after BEGIN_GROUP, fails.
        boolean isBaseQueryType = QueryTypeValidator.fullPredicateValidator.isAllowed(lastQueryType.getName());
        if (lastQueryType != PredicateQueryType.DEFAULT_TYPE && isBaseQueryType
            || lastQueryType == RelationType.END_GROUP) {
            return;
        }

        throw new IllegalArgumentException("near \"" + queryType.getName() + "\"" + ": syntax error.");
    }

    /**
     * Check the query type when call setQueryType
     * to avoid build query which will exceed the limit(30)
     */
    public void checkAllQueryTypeCount() {
        // The count goes up before the check, so the 31st query type throws.
        if (++allQueryTypeCount > MAX_QUERY_TYPE_COUNT) {
            throw new IllegalArgumentException("Query type exceeds the limit.");
        }
    }

    public void appendRelationType(StringBuilder fastAppender, RelationType queryType) {
        // The AND or OR alias is suppressed once when shouldAppendAnd was cleared, then the flag
        // is reset so later relations are written.
        if (shouldAppendAnd) {
            fastAppender.append(queryType.getAlias());
        }

        shouldAppendAnd = true;
    }

    /**
     * Append queryType name to allGroupStr when endGroup/beginGroup is called
     * @param queryType which will be appended at the end of the allGroupStr
     */
    public void appendAllGroupStr(RelationType queryType) {
        if (queryType == RelationType.BEGIN_GROUP) {
            allGroupStr.append('(');
            beginGroupCount++;
        } else if (queryType == RelationType.END_GROUP) {
            allGroupStr.append(')');
            beginGroupCount--;
        } else {
            Log.w(TAG, "append group failed.");
        }
    }

    /**
     * No duplicate check is done here. Duplicates are rejected later, in verifyPaginationQuery.
     */
    public void addAllOrderBys(String field) {
        this.allOrderBys.add(field);
    }

    /**
     * Return true if the paginate query support paginate and sorted, else return false
     *
     * @return This describe whether the paginate query support paginate and sorted
     */
    public boolean isSorted() {
        return isSorted;
    }

    public void setSorted(boolean isSorted) {
        this.isSorted = isSorted;
    }

    public boolean isHasLimit() {
        return hasLimit;
    }

    public void setNeedAppendAnd(boolean isNeedAppendAnd) {
        this.shouldAppendAnd = isNeedAppendAnd;
    }

    /**
     * Set whether the query is a paginated query
     *
     * @param isPaginate a boolean value that marks whether the query is paginated
     */
    public void setPaginate(boolean isPaginate) {
        this.isPaginate = isPaginate;
    }

    /**
     * Return the real lastQueryType which is set by {@link CloudDBZoneQuery#setLastQueryType}
     *
     * @return the real lastQueryType
     */
    public QueryType getLastQueryType() {
        return lastQueryType;
    }

    /**
     * Set the last query type
     *
     * @param queryType the last query type
     */
    public void setLastQueryType(QueryType queryType) {
        this.lastQueryType = queryType;
    }

    /**
     * Set the PaginateQueryType {@link CloudDBZoneQuery#paginateType}
     *
     * @param paginateQueryType in {@link CloudDBZoneQuery#paginateType}
     */
    public void setPaginateType(PaginateQueryType paginateQueryType) {
        this.paginateType = paginateQueryType;
    }

    /**
     * Returns the object type class
     *
     * @return the generic type for {@link CloudDBZoneQuery} object
     */
    public Class<T> getClazz() {
        return mClazz;
    }

    /**
     * Return the names of the order by fields in the query conditions
     *
     * @return the order by field names as a list string
     */
    public String getIndexByQueryCondition() {
        List<String> orderList = new ArrayList<>();
        try {
            for (int i = 0; i < tempConditions.length(); i++) {
                // This reads tempConditions, so a generate call must have run first. Otherwise
                // tempConditions is null.
                Object conditionType = tempConditions.getJSONObject(i).get("conditionType");
                if (PredicateQueryType.ORDER_BY.getName().equals(conditionType)) {
                    Object fieldName = tempConditions.getJSONObject(i).get("fieldName");
                    if (fieldName instanceof String) {
                        // Order-by names are returned without any "#" suffix, as a bracketed list
                        // such as "[a, b]".
                        orderList.add(((String) fieldName).split("#")[0]);
                    }
                }
            }
        } catch (JSONException jsonExp) {
            throw new IllegalArgumentException();
        }
        return orderList.toString();
    }

    /**
     * Set the order by type of the pagination query
     *
     * @param orderByType the OrderByType to set to the pagination query
     */
    public void setPaginateOrderByType(String orderByType) {
        this.paginateOrderByType = orderByType;
    }

    /**
     * Return the paginate object
     *
     * @return the paginate object
     */
    public T getPaginateObject() {
        return paginateObject;
    }

    /**
     * Set the paginateObject
     *
     * @param paginateObject the paginate object to set to
     */
    public void setPaginateObject(T paginateObject) {
        this.paginateObject = paginateObject;
    }

    /**
     * add aggregate query conditions
     *
     * @param aggregateQueryConditions the aggregate query conditions to add
     */
    public void putAggregateQueryConditions(JSONObject aggregateQueryConditions) {
        // Each call replaces the aggregate conditions instead of appending, so only the latest
        // aggregate is kept.
        this.aggregateQueryConditions = new JSONArray();
        this.aggregateQueryConditions.put(aggregateQueryConditions);
    }

    /**
     * add query conditions
     *
     * @param queryConditions the queryConditions to add
     */
    public void putQueryConditions(JSONObject queryConditions) {
        this.queryConditions.put(queryConditions);
    }

    /**
     * Get whether the query is a paginated query
     *
     * @return true if the query is paginated
     */
    public boolean getPaginateFlag() {
        return isPaginate;
    }

    /**
     * Return {@link CloudDBZoneQuery#mFetchRequest}
     *
     * @return build query {@link CloudDBZoneQuery#mFetchRequest} for next Query
     */
    public FetchRequest getAggregateFetchRequest(@NonNull String field, AggregateQueryType aggregateQueryType,
            String regionName, long zoneHandle, boolean needEncrypt) {
        // The aggregate condition is appended outside the lock. Its side effects on the query
        // state happen before the stash.
        AggregateQueryCondition<T> condition = new AggregateQueryCondition<>(this, field, aggregateQueryType);
        condition.appendToRequest(mFetchRequest);

        // The target-field stash, aggregate generation and revert run under one lock so that
        // concurrent callers do not see each other's aggregate target fields.
        synchronized (lock) {
            mFetchRequest.stashTargetFields();
            String targetFields = mFetchRequest.getTargetFields();
            String tempField = condition.getFieldMappingName();
            // The aggregate expression is added to the stashed target fields. With aggregate name
            // N and field F, it reads N("F").
            targetFields += aggregateQueryType.getName() + "(\"" + tempField + "\")";
            mFetchRequest.setTargetFields(targetFields);

            generateAggregateQueryCondition(regionName, zoneHandle, needEncrypt);
            mFetchRequest.generateNativeFetchRequest();
            // Reverting restores the original target fields, so later plain fetches do not carry
            // the aggregate expression.
            mFetchRequest.revertTargetFields();
        }

        return mFetchRequest;
    }

    /**
     * Generate query conditions by combining all query conditions to one String
     */
    public void generateQueryCondition(String regionName, long zoneHandle, boolean needEncrypt) {
        try {
            generateTempQueryConditions();
            encryptionQueryCondition(regionName, zoneHandle, needEncrypt);
            // Pagination runs after encryptionQueryCondition. Cursor values are encrypted
            // separately in supplementsCloudPaginateQuery, so they are not encrypted twice.
            generatePaginationCondition(regionName, zoneHandle, needEncrypt);
            // Validity is checked only after the conditions are assembled. A failure throws before
            // any condition string is set on the request.
            checkQueryConditionValidity();

            JSONObject allConditions = new JSONObject();
            allConditions.put("queryConditions", tempConditions);

            mFetchRequest.setQueryCondition(allConditions.toString());
        } catch (JSONException jsonExp) {
            throw new IllegalArgumentException();
        }
    }
}
