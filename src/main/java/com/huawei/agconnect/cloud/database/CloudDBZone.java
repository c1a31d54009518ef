/*
 * Connects one database zone in a region to native code. Writes, deletes, queries, aggregates,
 * transactions, server-status checks and snapshot subscriptions each pass the zone handle
 * mNativeNSHandle, together with native object handles, fetch requests or result holders, to a
 * native method. Most public operations validate their arguments on the caller's thread, then
 * submit a Callable to AsyncExecutor and return its ResultTask. That Callable first checks that
 * the zone handle is non-zero, so calling releaseNSResources makes every later task fail. Query
 * paths get a FetchRequest from the query and destroy it in a finally block. Snapshot
 * subscriptions run synchronously and are tracked in a list that hasSnapshot reads and that
 * handler removal shrinks.
 */
package com.huawei.agconnect.cloud.database;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.agconnect.cloud.database.CloudDBZoneConfig.CloudDBZoneSyncProperty;
import com.huawei.agconnect.cloud.database.CloudDBZoneQuery.CloudDBZoneQueryPolicy;
import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tasks.AsyncExecutor;
import tasks.ResultTask;

public class CloudDBZone {
    /**
     * Lower bound for a subscription query. checkSubscribeQuery tests the raw length of the
     * "queryConditions" array against it, so an empty array is rejected.
     */
    private static final int MIN_SUBSCRIBE_FIELD_COUNT = 1;

    /**
     * Upper bound on counted subscription conditions. Entries whose conditionType is empty are
     * skipped and do not count toward it.
     */
    private static final int MAX_SUBSCRIBE_FIELD_COUNT = 5;

    /**
     * Number of attempts runTransactionWithRetry makes. The loop stops sooner on success, when the
     * caller's function returns false, or on an exception.
     */
    private static final int MAX_FAILED_COUNT = 5;

    /**
     * Limit on summed object sizes. generateNativeHandles checks it only for non-persistent
     * cloud-cache zones, and verifyTransaction checks it for every transaction.
     */
    private static final int MAX_OBJECT_LIST_CAPACITY = 2097152;

    /**
     * Limit on the summed size of the objects a transaction must verify. It is separate from, and
     * larger than, the write limit above.
     */
    private static final int MAX_QUERY_OBJECT_LIST_CAPACITY = 5242880;

    /**
     * Maximum object count for one batch upsert or delete, for the combined UPSERT and DELETE
     * handles of a transaction, and for the objects a transaction must verify.
     */
    private static final int MAX_OBJECT_LIST_SIZE = 1000;

    private static final String TAG = "CloudDBZone";

    /**
     * May be null, as getID's annotation allows. releaseNSResources resets it to null.
     */
    private String mCloudDBZoneID;

    private String mRegionName;

    /**
     * Read by nearly every operation to choose the sync mode, persistence and the encryption flag.
     */
    private CloudDBZoneConfig mCloudDBZoneConfig = null;

    /**
     * Zero means the zone has not been created or opened. checkCloudDBZoneHandle rejects any task
     * or subscription while it is zero, and releaseNSResources puts it back to zero.
     */
    private long mNativeNSHandle = 0L;

    /**
     * Handlers for active snapshot subscriptions. Entries leave through remove or through the
     * removal callback below, and hasSnapshot reports whether any remain.
     */
    private final List<ListenerHandler> listenerHandlers = new ArrayList<>();

    /**
     * Passed to each ListenerHandler made in subscribeSnapshot, so the handler can take itself out
     * of listenerHandlers when it is removed.
     */
    private final ListenerHandler.RemoveCallback callBack = new ListenerHandler.RemoveCallback() {
        @Override
        public void onRemoved(ListenerHandler handler) {
            listenerHandlers.remove(handler);
        }
    };

    /**
     * The zone handle keeps its zero default here, so every operation fails the handle check until
     * the handle becomes non-zero.
     */
    public CloudDBZone(String regionName, CloudDBZoneConfig config) {
        this.mRegionName = regionName;
        this.mCloudDBZoneConfig = config;
    }

    /**
     * Insert/Update local data in cloudDB zone.
     *
     * @param object {@link CloudDBZoneObject}
     * @return result of executeUpsert.
     **/
    public ResultTask executeUpsert(@NonNull CloudDBZoneObject object) {
        // Wraps the object in a one-element list and reuses the batch path, so the same count,
        // type and capacity checks apply.
        Preconditions.requireNonNull(object, "CloudDBZoneObject must not be null.");
        List<CloudDBZoneObject> objectList = new ArrayList<>(1);
        objectList.add(object);
        return executeUpsert(objectList);
    }

    /**
     * Update list local data in cloudDB zone.
     *
     * @param objectList {@link CloudDBZoneObject} list
     * @return result of executeUpsert.
     **/
    public ResultTask executeUpsert(@NonNull final List<? extends CloudDBZoneObject> objectList) {
        // Runs on the caller's thread, so a null list, more than 1000 objects or mixed object
        // types throw at once instead of failing the returned task.
        verifyObjectList(objectList);
        return AsyncExecutor.submit(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Checked inside the task, so a zone released after submission but before the task
                // runs still fails here.
                checkCloudDBZoneHandle();
                // Object is empty
                if (objectList.isEmpty()) {
                    // The handle check above runs first, so an empty list on an unopened zone
                    // fails rather than resolving to 0. On an open zone it resolves to 0 without
                    // any native call.
                    Log.w(TAG, "executeUpsert: objectList is empty when executeUpsert!");
                    return 0;
                }
                long[] objectListHandle = new long[objectList.size()];
                // Taking the type name from the first element covers the whole batch, because
                // verifyObjectList already rejected mixed types.
                String objectTypeName = objectList.get(0).getObjectTypeName();
                // Fills objectListHandle slot by slot. On a conversion or capacity failure, the
                // handles created so far are released before the exception reaches the task.
                generateNativeHandles(objectList, objectListHandle);
                Log.i(TAG, "executeUpsert: before nativeUpsert!");
                // The native integer becomes the task's value. This method does not release the
                // handles after a successful call.
                int result = nativeUpsert(mNativeNSHandle, objectTypeName, objectListHandle);
                Log.i(TAG, "executeUpsert: after nativeUpsert!");
                return result;
            }
        });
    }

    /**
     * Remove local data in cloudDB zone.
     *
     * @param object {@link CloudDBZoneObject}
     * @return result of executeDelete.
     **/
    public ResultTask executeDelete(@NonNull CloudDBZoneObject object) {
        // Same single-object wrapping as executeUpsert, so deletions of one object get the batch
        // checks too.
        Preconditions.requireNonNull(object, "CloudDBZoneObject must not be null.");
        List<CloudDBZoneObject> objectList = new ArrayList<>(1);
        objectList.add(object);
        return executeDelete(objectList);
    }

    /**
     * Remove list of local data in cloudDB zone.
     *
     * @param objectList {@link CloudDBZoneObject} list in cloudDB zone.
     * @return result of executeDelete.
     **/
    public ResultTask executeDelete(@NonNull final List<? extends CloudDBZoneObject> objectList) {
        // Same caller-thread checks as the batch upsert: null, more than 1000 objects or mixed
        // types throw before any task is submitted.
        verifyObjectList(objectList);
        return AsyncExecutor.submit(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                checkCloudDBZoneHandle();
                if (objectList.isEmpty()) {
                    Log.w(TAG, "executeDelete: the object list is empty.");
                    return 0;
                }
                long[] objectListHandle = new long[objectList.size()];
                String objectTypeName = objectList.get(0).getObjectTypeName();
                // Deletes also go through generateNativeHandles, so the capacity limit for
                // non-persistent cloud-cache zones applies to them as well.
                generateNativeHandles(objectList, objectListHandle);
                Log.i(TAG, "executeDelete: before nativeDelete!");
                int result = nativeDelete(mNativeNSHandle, objectTypeName, objectListHandle);
                Log.i(TAG, "executeDelete: after nativeDelete!");
                return result;
            }
        });
    }

    /**
     * Query data based on condition.
     *
     * @param query {@link CloudDBZoneQuery}
     * @param policy {@link CloudDBZoneQuery.CloudDBZoneQueryPolicy}
     * @param <T> object type extends {@link CloudDBZoneObject}
     * @return {@link ResultTask}
     */
    public <T extends CloudDBZoneObject> ResultTask
    executeQuery(@NonNull final CloudDBZoneQuery<T> query, @NonNull final CloudDBZoneQuery.CloudDBZoneQueryPolicy policy) {
        // Null checks happen before submission, so a null query or policy throws on the caller's
        // thread.
        Preconditions.requireNonNull(query, "CloudDBZoneQuery must not be null.");
        Preconditions.requireNonNull(policy, "Query policy must not be null.");
        return AsyncExecutor.submit(new Callable<CloudDBZoneSnapshot<T>>() {
            @Override
            public CloudDBZoneSnapshot<T> call() throws Exception {
                checkCloudDBZoneHandle();
                CloudDBZoneSnapshot<T> snapshot = new CloudDBZoneSnapshot<>();
                // The flag is false for a non-persistent cloud-cache zone queried with
                // POLICY_QUERY_FROM_LOCAL_ONLY, and true for most other combinations. See
                // isNeedEncrypt.
                boolean needEncrypt = isNeedEncrypt(mCloudDBZoneConfig, policy);
                // The condition must be generated before getFetchRequest. This call sits outside
                // the try, so if it throws there is no fetch request to destroy.
                query.generateQueryCondition(mRegionName, mNativeNSHandle, needEncrypt);
                FetchRequest fetchRequest = null;
                try {
                    fetchRequest = query.getFetchRequest();
                    long fetchHandle = fetchRequest.getFetchHandle();
                    // The object list is bound to the fetch handle. The native query fills it
                    // through its handle and also writes into the snapshot.
                    CloudDBZoneObjectList<T> objectList = new CloudDBZoneObjectList<>(mRegionName, fetchHandle);
                    nativeQueryObjectList(mNativeNSHandle, fetchHandle, policy.getIndex(), objectList.getObjectListHandle(), snapshot);
                    Log.i(TAG, "executeQuery: after native query.");
                    snapshot.setSnapshotObjects(objectList);
                } catch (AGConnectCloudDBException error) {
                    // An INDEX_NOT_FOUND error is replaced using an empty query name, giving
                    // "query with pagination from the cloud database failed: <index> no such index
                    // for query.". Any other error is rethrown as is.
                    throw modifyQueryExceptionMessage(query, "", error);
                } finally {
                    if (fetchRequest != null) {
                        // Runs on success and on failure alike, so each query destroys its fetch
                        // request once.
                        fetchRequest.destroy();
                    }
                }
                return snapshot;
            }
        });
    }

    /**
     * Add snapshotListener, listening for data changes.
     *
     * @param query {@link CloudDBZoneQuery}
     * @param policy {@link CloudDBZoneQueryPolicy}
     * @param onSnapshotListener {@link OnSnapshotListener}
     * @param <T> object type extends {@link CloudDBZoneObject}
     * @return ListenerHandler.
     **/
    public <T extends CloudDBZoneObject> ListenerHandler
    subscribeSnapshot(@NonNull final CloudDBZoneQuery<T> query, @NonNull final CloudDBZoneQueryPolicy policy,
                      @NonNull final OnSnapshotListener<T> onSnapshotListener) throws AGConnectCloudDBException {
        Preconditions.requireNonNull(query, "CloudDBZoneQuery must not be null.");
        Preconditions.requireNonNull(onSnapshotListener, "Listener must not be null.");
        Preconditions.requireNonNull(policy, "Query policy must not be null.");
        // Subscriptions are validated synchronously. Any sync property other than cloud cache is
        // rejected before the handle is even checked.
        if (mCloudDBZoneConfig.getSyncProperty() != CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE) {
            throw new IllegalArgumentException("Snapshot only support cloud cache mode.");
        }
        // Live listening is refused for a policy that reads only the local store.
        if (policy == CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_LOCAL_ONLY) {
            throw new IllegalArgumentException("Invalid query policy because POLICY_QUERY_FROM_LOCAL_ONLY is not supported.");
        }
        // Unlike the task-based operations, this handle check throws directly to the caller.
        checkCloudDBZoneHandle();
        boolean needEncrypt = isNeedEncrypt(mCloudDBZoneConfig, policy);
        query.generateQueryCondition(mRegionName, mNativeNSHandle, needEncrypt);
        FetchRequest fetchRequest = query.getFetchRequest();
        try {
            // The condition string comes from the fetch request, so it must have been produced by
            // generateQueryCondition just above.
            checkSubscribeQuery(fetchRequest.getQueryCondition());
        } catch (JSONException jsonException) {
            // Malformed JSON or a missing key becomes an IllegalArgumentException with no message.
            // The JSONException is not kept as its cause.
            throw new IllegalArgumentException();
        }
        // Runs only after the condition passed validation, so a rejected query never reaches the
        // snapshot step.
        fetchRequest.generateSnapshotCondition();
        // One-element out-parameter. queryId[0] is read after the native call and handed to the
        // ListenerHandler.
        String[] queryId = new String[1];
        nativeAddSnapshotListener(mNativeNSHandle, fetchRequest.getFetchHandle(), policy.getIndex(),
                onSnapshotListener, queryId);
        // The handler gets the region, zone handle, query id and the removal callback, and is
        // recorded before being returned.
        ListenerHandler listenerHandler = new ListenerHandler(mRegionName, mNativeNSHandle, queryId[0], callBack);
        listenerHandlers.add(listenerHandler);
        return listenerHandler;
    }

    /**
     * Parses the condition JSON and requires a "queryConditions" array. For example, entries with
     * conditionType "EqualTo", "" and "EqualTo" give count 2 and pass, while six EqualTo entries
     * throw at the sixth once count reaches 6.
     */
    private void checkSubscribeQuery(String query) throws JSONException {
        JSONObject queryCondition = new JSONObject(query);
        JSONArray queryComponents = queryCondition.getJSONArray("queryConditions");
        int conditionSize = queryComponents.length();
        // Uses the array length, which includes empty-type entries. An array holding only
        // empty-type entries therefore passes with a count of zero.
        checkSubscribeQueryCondition(conditionSize < MIN_SUBSCRIBE_FIELD_COUNT);
        int count = 0;
        for (int i = 0; i < conditionSize; i++) {
            JSONObject condComponent = queryComponents.getJSONObject(i);
            // org.json's getString throws JSONException when the key is missing, and the caller
            // turns that into an IllegalArgumentException.
            if (Utils.StringUtils.isEmpty(condComponent.getString("conditionType"))) {
                continue;
            }
            if (!"EqualTo".equals(condComponent.getString("conditionType"))) {
                throw new IllegalArgumentException("Invalid query object. Only support EqualTo condition.");
            }
            // fieldType is read only when present and not JSON null. A Text field is then rejected
            // even under EqualTo.
            if (!condComponent.isNull("fieldType") && FieldType.OBJECT_FIELD_TYPE_TEXT.getCode()
                    == condComponent.getInt("fieldType")) {
                throw new IllegalArgumentException("Invalid query object. Not support EqualTo condition on Text field.");
            }
            count++;
            // Checked after each counted entry, so the failure happens at the first condition
            // beyond five.
            checkSubscribeQueryCondition(count > MAX_SUBSCRIBE_FIELD_COUNT);
        }
    }

    /**
     * Shared by both bounds, so too few and too many conditions give the same message.
     */
    private void checkSubscribeQueryCondition(boolean illegal) {
        if (illegal) {
            throw new IllegalArgumentException("Invalid query object. Only support 1 to 5 conditions.");
        }
    }

    /**
     * Transaction
     *
     * The transaction is attempted up to five times.
     *
     * @param function {@link Transaction.Function}
     * @return result of runTransaction.
     */
    public ResultTask runTransaction(@NonNull final Transaction.Function function) {
        Preconditions.requireNonNull(function, "Function must not be null.");
        // The cloud-cache-only rule is enforced on the caller's thread, before any task is
        // submitted.
        if (mCloudDBZoneConfig.getSyncProperty() != CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE) {
            throw new IllegalArgumentException("Transaction is supported only in cloud cache mode.");
        }
        return AsyncExecutor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                checkCloudDBZoneHandle();
                // The task's Boolean is the retry loop's final result.
                return runTransactionWithRetry(function);
            }
        });
    }

    /**
     * Average operation to cloudDB zone.
     *
     * @param query {@link CloudDBZoneQuery}
     * @param field {@link String}
     * @param policy {@link CloudDBZoneQuery.CloudDBZoneQueryPolicy}
     * @return result of executeAverageQuery.
     */
    public ResultTask executeAverageQuery(@NonNull CloudDBZoneQuery<? extends CloudDBZoneObject> query,
                                          @NonNull final String field,
                                          @NonNull final CloudDBZoneQuery.CloudDBZoneQueryPolicy policy) {
        verifyAggregateQueryParameter(query, field, policy);
        // Final copy so the anonymous Callable can capture the query.
        final CloudDBZoneQuery<? extends CloudDBZoneObject> finalQuery = query;
        return AsyncExecutor.submit(new Callable<Double>() {
            @Override
            public Double call() throws Exception {
                checkCloudDBZoneHandle();
                FetchRequest fetchRequest = null;
                try {
                    boolean needEncrypt = isNeedEncrypt(mCloudDBZoneConfig, policy);
                    fetchRequest = finalQuery.getAggregateFetchRequest(field, AggregateQueryType.AVG, mRegionName, mNativeNSHandle, needEncrypt);
                    CloudDBZoneQuery.AggregateQueryResult<? extends Number> result = aggregateQuery(field, finalQuery, fetchRequest, policy, AggregateQueryType.AVG);
                    Number queryResult = result.getNumberResult();
                    // A null aggregate becomes 0.0 here, while count resolves to null and max, min
                    // and sum return the Number unchanged.
                    return queryResult == null ? 0.0 : queryResult.doubleValue();
                } catch (AGConnectCloudDBException error) {
                    int code = error.getCode();
                    // Inline version of modifyQueryExceptionMessage using AVG's name. Errors with
                    // other codes are rethrown unchanged.
                    if (code == ErrorCode.INDEX_NOT_FOUND.getCode()) {
                        String errorMsg = buildErrorMsgForPaginateQuery(AggregateQueryType.AVG.getName(),
                                finalQuery.getIndexByQueryCondition());
                        throw new AGConnectCloudDBException(errorMsg, code);
                    }
                    throw error;
                } finally {
                    if (fetchRequest != null) {
                        fetchRequest.destroy();
                    }
                }
            }
        });
    }

    /**
     * Count operation to cloudDB zone.
     *
     * @param query {@link CloudDBZoneQuery}
     * @param field {@link String}
     * @param policy {@link CloudDBZoneQuery.CloudDBZoneQueryPolicy}
     * @return result of executeCountQuery.
     */
    public ResultTask executeCountQuery(@NonNull CloudDBZoneQuery<? extends CloudDBZoneObject> query,
                                        @NonNull final String field,
                                        @NonNull final CloudDBZoneQuery.CloudDBZoneQueryPolicy policy) {
        verifyAggregateQueryParameter(query, field, policy);
        final CloudDBZoneQuery<? extends CloudDBZoneObject> finalQuery = query;
        return AsyncExecutor.submit(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                checkCloudDBZoneHandle();
                FetchRequest fetchRequest = null;
                try {
                    boolean needEncrypt = isNeedEncrypt(mCloudDBZoneConfig, policy);
                    fetchRequest = finalQuery.getAggregateFetchRequest(
                            field, AggregateQueryType.COUNT, mRegionName, mNativeNSHandle, needEncrypt);
                    CloudDBZoneQuery.AggregateQueryResult<? extends Number> result =
                            aggregateQuery(field, finalQuery, fetchRequest, policy, AggregateQueryType.COUNT);
                    Number queryResult = result.getNumberResult();
                    // Unlike the average, a null count stays null, so the task resolves to a null
                    // Long.
                    return queryResult == null ? null : queryResult.longValue();
                } catch (AGConnectCloudDBException error) {
                    // INDEX_NOT_FOUND gets a message carrying COUNT's name, and other errors pass
                    // through.
                    throw modifyQueryExceptionMessage(finalQuery, AggregateQueryType.COUNT.getName(), error);
                } finally {
                    if (fetchRequest != null) {
                        fetchRequest.destroy();
                    }
                }
            }
        });
    }

    /**
     * Max operation to cloudDB zone.
     *
     * @param query {@link CloudDBZoneQuery}
     * @param field {@link String}
     * @param policy {@link CloudDBZoneQuery.CloudDBZoneQueryPolicy}
     * @return result of executeMaximumQuery.
     */
    public ResultTask executeMaximumQuery(@NonNull CloudDBZoneQuery<? extends CloudDBZoneObject> query,
                                          @NonNull String field,
                                          @NonNull CloudDBZoneQuery.CloudDBZoneQueryPolicy policy) {
        // Max, min and sum share executeAggregateQuery and differ only in the aggregate type
        // passed.
        return executeAggregateQuery(query, field, policy, AggregateQueryType.MAX);
    }

    /**
     * Minimal operation to cloudDB zone.
     *
     * @param query {@link CloudDBZoneQuery}
     * @param field {@link String}
     * @param policy {@link CloudDBZoneQuery.CloudDBZoneQueryPolicy}
     * @return result of executeMinimalQuery.
     */
    public ResultTask executeMinimalQuery(@NonNull CloudDBZoneQuery<? extends CloudDBZoneObject> query,
                                          @NonNull String field,
                                          @NonNull CloudDBZoneQuery.CloudDBZoneQueryPolicy policy) {
        return executeAggregateQuery(query, field, policy, AggregateQueryType.MIN);
    }

    /**
     * Sum operation to cloudDB zone.
     *
     * @param query {@link CloudDBZoneQuery}
     * @param field {@link String}
     * @param policy {@link CloudDBZoneQuery.CloudDBZoneQueryPolicy}
     * @return result of executeSumQuery.
     */
    public ResultTask executeSumQuery(@NonNull CloudDBZoneQuery<? extends CloudDBZoneObject> query,
                                      @NonNull String field,
                                      @NonNull CloudDBZoneQuery.CloudDBZoneQueryPolicy policy) {
        return executeAggregateQuery(query, field, policy, AggregateQueryType.SUM);
    }

    /**
     * Get cloudDB zone config.
     *
     * @return cloudDBZoneConfig
     */
    public CloudDBZoneConfig getCloudDBZoneConfig() {
        // Returns the instance given to the constructor.
        return mCloudDBZoneConfig;
    }

    /**
     * Get cloudDB zone id.
     *
     * @return cloudDBZoneID
     */
    @Nullable
    public String getID() {
        // Null after releaseNSResources.
        return mCloudDBZoneID;
    }

    /**
     * Query data based on query.
     *
     * @param query {@link CloudDBZoneQuery}
     * @param <T> object type extends {@link CloudDBZoneObject}
     * @return result of executeQueryUnsynced.
     */
    public <T extends CloudDBZoneObject> ResultTask
    executeQueryUnsynced(@NonNull final CloudDBZoneQuery<T> query) {
        Preconditions.requireNonNull(query, "CloudDBZoneQuery must not be null.");
        return AsyncExecutor.submit(new Callable<CloudDBZoneSnapshot<T>>() {
            @Override
            public CloudDBZoneSnapshot<T> call() throws Exception {
                checkCloudDBZoneHandle();
                FetchRequest fetchRequest = null;
                try {
                    // This check sits in a try with no catch, so the IllegalArgumentException
                    // fails the task. fetchRequest is still null, so nothing is destroyed.
                    if (query.getPaginateFlag()) {
                        throw new IllegalArgumentException("The query condition of pagination does not "
                                + "support query of unsynchronized objects.");
                    }
                    // Unlike executeQuery, this path validates the condition with
                    // checkQueryConditionValidity and uses neither generateQueryCondition, a
                    // policy nor an encryption flag.
                    query.checkQueryConditionValidity();
                    fetchRequest = query.getFetchRequest();
                    long fetchHandle = fetchRequest.getFetchHandle();
                    CloudDBZoneObjectList<T> objectList = new CloudDBZoneObjectList<>(mRegionName, fetchHandle);
                    // The native call fills the object list through its handle. No snapshot is
                    // passed, so the snapshot flags are set in Java below.
                    nativeQueryUnsynced(mNativeNSHandle, fetchHandle, objectList.getObjectListHandle());
                    CloudDBZoneSnapshot<T> snapshot = new CloudDBZoneSnapshot<>();
                    snapshot.setSnapshotObjects(objectList);
                    // The snapshot is always marked as not from the cloud. Pending writes are
                    // reported exactly when unsynced objects came back: 3 objects give true, 0
                    // give false.
                    snapshot.setIsFromCloud(false);
                    snapshot.setHasPendingWrites(objectList.size() != 0);
                    return snapshot;
                } finally {
                    if (fetchRequest != null) {
                        fetchRequest.destroy();
                    }
                }
            }
        });
    }

    /**
     * Query the running status of the server.
     *
     * @return result of executeServerStatusQuery.
     */
    public ResultTask executeServerStatusQuery() {
        // Rejected synchronously. Every other sync mode proceeds to the task.
        if (mCloudDBZoneConfig.getSyncProperty() == CloudDBZoneSyncProperty.CLOUDDBZONE_LOCAL_ONLY) {
            throw new IllegalArgumentException("Cannot query the server status in CLOUDDBZONE_LOCAL_ONLY mode.");
        }
        return AsyncExecutor.submit(new Callable<ServerStatus>() {
            @Override
            public ServerStatus call() throws Exception {
                checkCloudDBZoneHandle();
                // An empty ServerStatus is built and filled by the native call through its
                // argument.
                ServerStatus result = ServerStatus.build();
                nativeServerStatusQuery(mNativeNSHandle, result);
                return result;
            }
        });
    }

    /**
     * Constructing the objectList native handle.
     *
     * @param objectList {@link CloudDBZoneObject} list.
     * @param objectListHandle objectList handle.
     */
    private void generateNativeHandles(@NonNull List<? extends CloudDBZoneObject> objectList,
                                       long[] objectListHandle) throws AGConnectCloudDBException {
        // Slot i receives the handle for element i. Slots not yet reached stay 0, which
        // releaseObjects treats as empty.
        int size = objectList.size();
        long sumObjectSize = 0;
        try {
            for (int i = 0; i < size; i++) {
                CloudDBZoneObject object = objectList.get(i);
                objectListHandle[i] = object.generateDataMap(object);
                sumObjectSize += object.getObjectSize();
            }
        } catch (IllegalArgumentException iae) {
            // release every handle created so far
            releaseObjects(objectListHandle);
            // Zero slots are skipped by releaseObjects. A failure at element 2 of 5 releases only
            // the handles in slots 0 and 1 before rethrowing.
            throw iae;
        }
        // The total size is limited only for non-persistent cloud-cache zones. In such a zone, a
        // sum one above MAX_OBJECT_LIST_CAPACITY releases every handle and throws, and other
        // configurations accept any total.
        if (!mCloudDBZoneConfig.getPersistenceEnabled() && mCloudDBZoneConfig.getSyncProperty()
                == CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE
                && sumObjectSize > MAX_OBJECT_LIST_CAPACITY) {
            releaseObjects(objectListHandle);
            throw new IllegalArgumentException("The capacity of objects exceeds the limit.");
        }
    }

    /**
     * Check zone handle.
     */
    private void checkCloudDBZoneHandle() {
        // The same message covers a zone never opened and one already released.
        if (mNativeNSHandle == 0L) {
            throw new IllegalArgumentException("The CloudDBZone has not been created or opened.");
        }
    }

    /**
     * Returns false in exactly two cases: a non-persistent cloud-cache zone with
     * POLICY_QUERY_FROM_LOCAL_ONLY, which makes the first group false, and a persistent local-only
     * zone, which makes the second group false. Every other combination returns true.
     */
    private boolean isNeedEncrypt(CloudDBZoneConfig config, CloudDBZoneQueryPolicy queryPolicy) {
        return (config.getPersistenceEnabled()
                || config.getSyncProperty() != CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE
                || queryPolicy != CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_LOCAL_ONLY)
                && (config.getSyncProperty() != CloudDBZoneSyncProperty.CLOUDDBZONE_LOCAL_ONLY
                || !config.getPersistenceEnabled());
    }

    /**
     * Clears the native handle and the zone ID.
     */
    public void releaseNSResources() {
        // Only these two Java fields change, and listenerHandlers keeps its entries. Tasks that
        // run afterwards fail the handle check.
        mNativeNSHandle = 0L;
        mCloudDBZoneID = null;
    }

    /**
     * Runs the caller's function in a transaction, attempting it up to MAX_FAILED_COUNT times.
     *
     * @param fn {@link com.huawei.agconnect.cloud.database.Transaction.Function}.
     * @return boolean of transaction result.
     */
    private Boolean runTransactionWithRetry(@NonNull Transaction.Function fn) throws AGConnectCloudDBException {
        // One Transaction object is reused across attempts, and release() runs at the end of each
        // attempt, including the last.
        Transaction transaction = new Transaction(this);
        boolean result = false;
        int executedCount = 0;
        // Example: if the native transaction returns false five times, executedCount reaches 5 and
        // false is returned. An exception from getTransactionResult leaves the loop at once.
        while (!result && executedCount < MAX_FAILED_COUNT) {
            try {
                boolean userFuncResult = fn.apply(transaction);
                // A false from the caller's function ends the transaction without a retry or any
                // native call. The finally block still releases it.
                if (!userFuncResult) {
                    Log.w(TAG, "runTransactionWithRetry: apply caller function failed, terminate transaction.");
                    return false;
                }
                result = getTransactionResult(transaction);
                // Incremented only after a complete attempt. An attempt that throws is not
                // retried.
                executedCount++;
            } finally {
                // Regardless of the execution result of the transaction, all resources must be released.
                transaction.release();
            }
        }
        return result;
    }

    /**
     * Run transaction process.
     *
     * @param transaction {@link Transaction}
     * @return boolean. return whether the transaction operation is successful.
     */
    private boolean getTransactionResult(Transaction transaction) throws AGConnectCloudDBException {
        // Sorting before handle creation fixes the order of verifyObjectList, which follows the
        // sorted list.
        transaction.sortNeedVerifyObjects();
        // Limits are checked before any native handle is created, so a transaction that breaks
        // them throws without allocating.
        verifyTransaction(transaction);
        List<CloudDBZoneObject> needVerifyObjects = transaction.getNeedVerifyObjects();
        int size = needVerifyObjects.size();
        long[] verifyObjectList = new long[size];
        boolean transactionResult;
        try {
            for (int i = 0; i < size; i++) {
                CloudDBZoneObject object = needVerifyObjects.get(i);
                verifyObjectList[i] = object.generateDataMap(object);
            }
            // An empty transaction succeeds without a native call, and the finally block releases
            // its verify handles.
            if (!transaction.isTransactionEmpty()) {
                // If this call throws, verifyObjectList is still set, so the finally block
                // releases its handles.
                transactionResult = nativeRunTransaction(mNativeNSHandle, verifyObjectList, transaction.transactionList);
                // The handles belong to the native side once the transaction has run.
                verifyObjectList = null;
            } else {
                Log.i(TAG, "getTransactionResult: nothing need to execute in the transaction, transaction succeed.");
                transactionResult = true;
            }
        } finally {
            // Release the handles unless the native side took them over.
            releaseObjects(verifyObjectList);
        }
        return transactionResult;
    }

    /**
     * Accepts null because getTransactionResult clears its array after handing it to native code.
     * Zero entries mark slots that were never filled.
     */
    private void releaseObjects(long[] objectNativeHandleList) {
        if (objectNativeHandleList == null) {
            return;
        }
        for (long nativeHandle : objectNativeHandleList) {
            if (nativeHandle != 0L) {
                CloudDBZoneObject.releaseNativeObject(nativeHandle);
            }
        }
    }

    /**
     * Removes a snapshot listener handler.
     *
     * @param listenerHandler Refer to {@link ListenerHandler}.
     */
    public void remove(ListenerHandler listenerHandler) {
        // List.remove leaves the list unchanged when the handler is absent.
        listenerHandlers.remove(listenerHandler);
    }

    /**
     * Whether any snapshot listener is registered.
     *
     * @return boolean
     */
    public boolean hasSnapshot() {
        // True while any subscription made by subscribeSnapshot has not been removed.
        return !listenerHandlers.isEmpty();
    }

    /**
     * Null checks only. The field name is mapped later by aggregateQuery.
     */
    private void verifyAggregateQueryParameter(@NonNull CloudDBZoneQuery<? extends CloudDBZoneObject> query,
                                               @NonNull String field,
                                               @NonNull CloudDBZoneQuery.CloudDBZoneQueryPolicy policy) {
        Preconditions.requireNonNull(query, "CloudDBZoneQuery must not be null.");
        Preconditions.requireNonNull(policy, "Query policy must not be null.");
        Preconditions.requireNonNull(field, "Field name must not be null.");
    }

    /**
     * Checks run in this order: null, count, then object type.
     */
    private void verifyObjectList(@NonNull List<? extends CloudDBZoneObject> objectList) {
        Preconditions.requireNonNull(objectList, "The object list must not be null.");
        if (objectList.size() > MAX_OBJECT_LIST_SIZE) {
            throw new IllegalArgumentException("The size of object list exceeds the limit.");
        }
        if (!CloudDBZoneObjectUtil.isSameObjectType(objectList)) {
            throw new IllegalArgumentException("Only one object type is supported for batch operations.");
        }
    }

    /**
     * Example: an UPSERT entry with 600 handles followed by a DELETE entry with 500 brings the
     * running total to 1100 and throws at the second entry. Entries of other operation types add
     * nothing, but the total is still checked after each of them.
     */
    private void verifyTransaction(Transaction transaction) {
        int operateNum = 0;
        for (AbstractMap.SimpleEntry<Integer, long[]> operate : transaction.transactionList) {
            if (operate.getKey() == Transaction.OperationType.UPSERT.getValue()
                    || operate.getKey() == Transaction.OperationType.DELETE.getValue()) {
                operateNum += operate.getValue().length;
            }
            if (operateNum > MAX_OBJECT_LIST_SIZE) {
                throw new IllegalArgumentException("The size of object list exceeds the limit.");
            }
        }
        // The transaction's object size is held to the same capacity as a non-persistent
        // cloud-cache batch, whatever the zone's configuration.
        if (transaction.getTransactionObjectsSize() > MAX_OBJECT_LIST_CAPACITY) {
            throw new IllegalArgumentException("The capacity of objects exceeds the limit.");
        }
        if (transaction.getNeedVerifyObjects().size() > MAX_OBJECT_LIST_SIZE) {
            throw new IllegalArgumentException("The size of object list to be verified exceeds the limit.");
        }
        if (transaction.getNeedVerifyObjectsSize() > MAX_QUERY_OBJECT_LIST_CAPACITY) {
            throw new IllegalArgumentException("The capacity of objects to be verified exceeds the limit.");
        }
    }

    /**
     * Shared by max, min and sum. The task returns the Number as the native side filled it,
     * including null.
     */
    private ResultTask executeAggregateQuery(@NonNull CloudDBZoneQuery<? extends CloudDBZoneObject> query,
                                             @NonNull final String field,
                                             @NonNull final CloudDBZoneQueryPolicy policy,
                                             @NonNull final AggregateQueryType type) {
        verifyAggregateQueryParameter(query, field, policy);
        final CloudDBZoneQuery<? extends CloudDBZoneObject> finalQuery = query;
        return AsyncExecutor.submit(new Callable<Number>() {
            @Override
            public Number call() throws Exception {
                checkCloudDBZoneHandle();
                FetchRequest fetchRequest = null;
                try {
                    boolean needEncrypt = isNeedEncrypt(mCloudDBZoneConfig, policy);
                    // The fetch request is built for this aggregate type with the zone's region,
                    // handle and encryption flag, and the finally block destroys it.
                    fetchRequest = finalQuery.getAggregateFetchRequest(field, type, mRegionName, mNativeNSHandle, needEncrypt);
                    CloudDBZoneQuery.AggregateQueryResult<? extends Number> result = aggregateQuery(field, finalQuery, fetchRequest, policy, type);
                    return result.getNumberResult();
                } catch (AGConnectCloudDBException error) {
                    throw modifyQueryExceptionMessage(finalQuery, type.getName(), error);
                } finally {
                    if (fetchRequest != null) {
                        fetchRequest.destroy();
                    }
                }
            }
        });
    }

    /**
     * Maps the Java field name to its mapped column name through the query's class schema. The
     * native call then fills queryResult, which is returned as given.
     */
    private <T extends Number> CloudDBZoneQuery.AggregateQueryResult<T>
    aggregateQuery(String field, CloudDBZoneQuery<? extends CloudDBZoneObject> query, FetchRequest fetchRequest,
                   CloudDBZoneQuery.CloudDBZoneQueryPolicy policy, AggregateQueryType type) throws AGConnectCloudDBException {
        CloudDBZoneQuery.AggregateQueryResult<T> queryResult = new CloudDBZoneQuery.AggregateQueryResult<>();
        String columnName = CloudDBZoneObjectSchema.getMappingNameByName(field, query.getClazz());
        nativeAggregateQuery(mNativeNSHandle, fetchRequest.getFetchHandle(),
                columnName, policy.getIndex(), type.getCode(), queryResult);
        return queryResult;
    }

    /**
     * Returns rather than throws, so callers write "throw modify...". INDEX_NOT_FOUND becomes a
     * new exception with the same code and a message naming the query's index, and any other error
     * is returned unchanged.
     */
    private AGConnectCloudDBException modifyQueryExceptionMessage(@NonNull CloudDBZoneQuery<? extends CloudDBZoneObject> finalQuery,
                                                                  String type, AGConnectCloudDBException error) {
        int code = error.getCode();
        if (code == ErrorCode.INDEX_NOT_FOUND.getCode()) {
            String errorMsg = buildErrorMsgForPaginateQuery(type, finalQuery.getIndexByQueryCondition());
            return new AGConnectCloudDBException(errorMsg, code);
        }
        return error;
    }

    /**
     * Example: queryName "x" and index "idx" give "query x with pagination from the cloud database
     * failed: idx no such index for query.". An empty queryName drops both the name and its space.
     */
    private String buildErrorMsgForPaginateQuery(String queryName, String index) {
        StringBuilder builder = new StringBuilder();
        builder.append("query ");
        if (!queryName.isEmpty()) {
            builder.append(queryName).append(' ');
        }
        return builder.append("with pagination from the cloud database failed: ")
                .append(index)
                .append(" no such index for query.")
                .toString();
    }

    /**
     * The result is delivered by filling the passed status object.
     */
    private native void nativeServerStatusQuery(long nsHandle, ServerStatus status)
            throws AGConnectCloudDBException;

    /**
     * policy is passed as policy.getIndex(), and the query id is returned through queryId[0].
     */
    private native void nativeAddSnapshotListener(final long nsHandle, final long fetchHandle, int policy,
                                                  final OnSnapshotListener<? extends CloudDBZoneObject> listener, final String[] queryId)
            throws AGConnectCloudDBException;

    /**
     * The returned int becomes the delete task's value.
     */
    private native int nativeDelete(long nsHandle, String typeName, long[] objects)
            throws AGConnectCloudDBException;

    /**
     * The returned int becomes the upsert task's value.
     */
    private native int nativeUpsert(long nsHandle, String typeName, long[] objects)
            throws AGConnectCloudDBException;

    /**
     * The aggregate type is passed as type.getCode() and the result arrives through
     * aggregateResult.
     */
    private native void nativeAggregateQuery(long nsHandle, long fetchHandle, String fieldName,
                                             int policy, int type, CloudDBZoneQuery.AggregateQueryResult<? extends Number> aggregateResult)
            throws AGConnectCloudDBException;

    /**
     * Fills the object list through objectListHandle and writes query details into snapshot.
     */
    private native void nativeQueryObjectList(long nsHandle, long fetchHandle, int policy,
                                              long objectListHandle, CloudDBZoneSnapshot<?> snapshot) throws AGConnectCloudDBException;

    /**
     * The boolean decides whether the current attempt succeeded. After the call, the Java side no
     * longer releases verifyObjectList.
     */
    private native boolean nativeRunTransaction(long nsHandle, long[] verifyObjectList,
                                                List<AbstractMap.SimpleEntry<Integer, long[]>> transactionList)
            throws AGConnectCloudDBException;

    /**
     * Takes no policy, unlike nativeQueryObjectList.
     */
    private native void nativeQueryUnsynced(long nsHandle, long fetchHandle, long objectListHandle)
            throws AGConnectCloudDBException;
}
