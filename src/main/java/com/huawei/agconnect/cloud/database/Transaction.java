/*
 * Collects the reads and writes of one transaction on a CloudDBZone. Reads must come first:
 * executeQuery fetches from the cloud only, returns the objects and files them by object type for
 * later verification, and it throws once any upsert or delete is queued. Each upsert or delete
 * turns its objects into native handles through generateDataMap, queues them with the operation
 * code and adds their sizes to a running total. sortNeedVerifyObjects flattens the recorded reads
 * into one list ordered by type name and then by primary keys. release frees every queued handle
 * and resets all state.
 */
package com.huawei.agconnect.cloud.database;

import android.util.Log;

import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;
import tasks.AsyncExecutor;
import tasks.ResultTask;

import java.lang.reflect.Field;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

public class Transaction {
    /**
     * Define the transactional function.
     */
    public interface Function {
        /**
         * Apply the function to the transaction.
         *
         * @param transaction transaction
         * @return boolean
         */
        boolean apply(Transaction transaction);
    }

    /** Enum OperationType. **/
    public enum OperationType {
        /**
         * No operation type.
         */
        NONE(0),

        /**
         * Upsert type.
         */
        UPSERT(1),

        /**
         * Delete type.
         */
        DELETE(2),

        /**
         * Query type.
         */
        QUERY(3);

        private final int value;

        OperationType(int value) {
            this.value = value;
        }

        /**
         * Same as getValue. This code is what each batch in transactionList stores, for example 2
         * for DELETE.
         */
        public static int getTypeValue(OperationType type) {
            return type.value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Transaction List.
     */
    List<AbstractMap.SimpleEntry<Integer,long[]>> transactionList = new ArrayList<AbstractMap.SimpleEntry<Integer,long[]>>(INITIAL_CAPACITY);

    /**
     * Starting capacity of transactionList; because it is static, it is set before the instance
     * initializer uses it.
     */
    private static final int INITIAL_CAPACITY = 2;
    private static final String TAG = "Transaction";
    /**
     * Zone that runs the cloud-only queries in executeQuery.
     */
    private final CloudDBZone mCloudDBZone;

    //The size of all objects in a transaction.
    private long mTransactionObjectsSize = 0L;

    // List of objects that need to be read from the cloud.
    private List<CloudDBZoneObject> needVerifyObjects = new ArrayList<CloudDBZoneObject>();

    // Map to save objects that need to be read from the cloud of the same type.
    private Map<String, List<CloudDBZoneObject>> needVerifyObjectsMap = new TreeMap<String, List<CloudDBZoneObject>>();

    public Transaction(CloudDBZone cloudDBZone) {
        this.mCloudDBZone = cloudDBZone;
    }

    /**
     * Return the size of all transactions object data.
     *
     * @return long
     */
    public long getTransactionObjectsSize() {
        // Sum of getObjectSize over every object queued by upsert or delete since the last
        // release; queries do not add to it.
        return mTransactionObjectsSize;
    }

    /**
     * Return the size of objects that need to be read from the cloud.
     *
     * @return long
     */
    public long getNeedVerifyObjectsSize() {
        // Generates each object's data map and frees the returned handle at once, then adds
        // getObjectSize. The list stays empty until sortNeedVerifyObjects fills it.
        long size = 0;
        for (CloudDBZoneObject object : needVerifyObjects) {
            long objectPtr = object.generateDataMap(object);
            CloudDBZoneObject.releaseNativeObject(objectPtr);
            size += object.getObjectSize();
        }
        return size;
    }

    //Add the read data of the corresponding type into the map.
    private void updateNeedVerifyObjectsMap(List<CloudDBZoneObject> objects) {
        // An empty read adds nothing; otherwise all objects are filed under the first object's
        // type name.
        if (objects.isEmpty()) {
            return;
        }
        String objectTypeName = objects.get(0).getObjectTypeName();
        if (!needVerifyObjectsMap.containsKey(objectTypeName)) {
            // The first list for a type is stored as given, so later reads of that type are
            // appended to that same list object.
            needVerifyObjectsMap.put(objectTypeName, objects);
        } else {
            List<CloudDBZoneObject> allObjects = needVerifyObjectsMap.get(objectTypeName);
            if (allObjects != null) {
                allObjects.addAll(objects);
            }
        }
    }

    private Transaction executeTransactionInternal(OperationType type, List<? extends CloudDBZoneObject> entities) {
        // A null list throws. An empty list queues nothing and returns this, so chained calls
        // still work.
        QueryUtils.requireNonNull(entities, "The object list must not be null.");

        int len = entities.size();
        if (len <= 0) {
            return this;
        }

        // A batch of mixed types is rejected before any handle is created.
        if (!CloudDBZoneObjectUtil.isSameObjectType(entities)) {
            throw new IllegalArgumentException("Only one object type is supported for batch operations.");
        }

        long[] handleList = new long[len];

        for (int i = 0; i < len; i++) {

            CloudDBZoneObject object = entities.get(i);
            // Handles stay allocated until release, and each object's size is added as it is
            // converted.
            handleList[i] = object.generateDataMap(object);
            mTransactionObjectsSize += object.getObjectSize();
        }

        // Adds one entry per call, holding the operation code and the handles in list order;
        // upserting three objects adds (1, [h0, h1, h2]).
        transactionList.add(new AbstractMap.SimpleEntry<Integer,long[]>(OperationType.getTypeValue(type), handleList));
        return this;
    }

    /**
     * TransactionOperation: execute upsert, delete or query.
     *
     * @param entities entities
     * @return this
     */
    public Transaction executeUpsert(List<? extends CloudDBZoneObject> entities) {
        return executeTransactionInternal(OperationType.UPSERT, entities);
    }

    /**
     * TransactionOperation: execute upsert, delete or query.
     *
     * @param entities entities
     * @return this
     */
    public Transaction executeDelete(List<? extends CloudDBZoneObject> entities) {
        return executeTransactionInternal(OperationType.DELETE, entities);
    }

    /**
     * TransactionOperation: execute upsert, delete or query.
     *
     * @param cloudDBZoneQuery CloudDBZoneQuery
     * @param <T> Type that extends {@code CloudDBZoneObject}
     * @return the queried objects
     * @throws AGConnectCloudDBException Exception
     */
    public <T extends CloudDBZoneObject> List<T> executeQuery(CloudDBZoneQuery<T> cloudDBZoneQuery)
            throws AGConnectCloudDBException {
        QueryUtils.requireNonNull(cloudDBZoneQuery, "CloudDBZoneQuery must not be null.");

        // A query after any queued upsert or delete throws. An empty upsert adds no entry, so it
        // does not block later queries.
        if (!transactionList.isEmpty()) {
            throw new IllegalStateException("All transaction read need before all transaction write.");
        }

        ResultTask<CloudDBZoneSnapshot<T>> task =
                mCloudDBZone.executeQuery(cloudDBZoneQuery,
                        CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY);
        // Blocks the calling thread until the task ends. Interruption becomes
        // IllegalStateException, while an execution failure is only logged here and handled by the
        // isSuccessful check below.
        try {
            AsyncExecutor.await(task);
        } catch (InterruptedException e) {
            throw new IllegalStateException("Await for query task fail.");
        } catch (ExecutionException e) {
            Log.w(TAG, "executeQuery: query task failed, execution exception occurred.");
        }

        CloudDBZoneSnapshot<T> snapshot;
        if (task.isSuccessful()) {
            snapshot = task.getResult();
        } else {
            Log.e(TAG, "executeQuery: query task is failed.");
            Exception e = task.getException();
            // The task's exception is rethrown unchanged if it is an AGConnectCloudDBException or
            // IllegalArgumentException, and any other is wrapped in IllegalStateException. A bare
            // IllegalStateException is thrown when there is none.
            if (e == null) {
                throw new IllegalStateException();
            } else if (e instanceof AGConnectCloudDBException) {
                throw (AGConnectCloudDBException) e;
            } else if (e instanceof IllegalArgumentException) {
                throw (IllegalArgumentException) e;
            } else {
                throw new IllegalStateException(e);
            }
        }

        List<T> result;
        CloudDBZoneObjectList<T> objectList = snapshot.getSnapshotObjects();
        int size = objectList.size();
        result = new ArrayList<T>(size);

        // The objects go into the returned list and into a separate list kept for verification, so
        // later changes the caller makes to the returned list do not affect the recorded reads.
        List<CloudDBZoneObject> tmpList = new ArrayList<CloudDBZoneObject>(size);
        for (int i = 0; i < size; i++) {
            result.add(objectList.get(i));
            tmpList.add(objectList.get(i));
        }

        updateNeedVerifyObjectsMap(tmpList);
        // The snapshot is released only after its objects have been taken into both lists.
        snapshot.release();

        return result;
    }

    //The sort condition is the primary key field of each object.
    public int compareCloudDBZoneObject(List<String> primaryKeys,
                                        CloudDBZoneObject object1, CloudDBZoneObject object2) {
        // Compares key by key in the order of the PrimaryKeys annotation, and the first non-zero
        // result decides. A result of 0 means every key compared equal or could not be compared.
        for (String primaryKey : primaryKeys) {
            int res = getComparisonResult(object1, object2, primaryKey);
            if (res != 0) {
                return res;
            }
        }
        return 0;
    }

    //Compare the sizes of two objects and return the comparison results.
    public int getComparisonResult(CloudDBZoneObject object1, CloudDBZoneObject object2, String fieldName) {
        Field field = CloudDBZoneObjectSchema.getFieldByName(fieldName, object1.getClass());
        FieldType fieldType = QueryUtils.fromClassName(field.getGenericType().toString());
        QueryUtils.makeAccessible(field);
        try {
            Object value1 = field.get(object1);
            Object value2 = field.get(object2);
            // A null on either side counts as equal, so such objects keep their relative order in
            // the stable Collections.sort.
            if (value1 == null || value2 == null) {
                Log.w(TAG, "Object field is null.");
                return 0;
            }

            // Only string, int, short and long keys are ordered; any other type, such as a date or
            // double key, compares as 0.
            switch (fieldType) {
                case OBJECT_FIELD_TYPE_STRING:
                    return String.valueOf(value1).compareTo(String.valueOf(value2));
                case OBJECT_FIELD_TYPE_INT:
                case OBJECT_FIELD_TYPE_SHORT:
                    // Values go through toString and are parsed, so short keys are read as int,
                    // which holds every short value.
                    return QueryUtils.diffAsInt(Integer.parseInt(value1.toString()), Integer.parseInt(value2.toString()));
                case OBJECT_FIELD_TYPE_LONG:
                    return QueryUtils.diffAsInt(Long.parseLong(value1.toString()), Long.parseLong(value2.toString()));
                default:
                    return 0;
            }
        } catch (IllegalAccessException e) {
            Log.w(TAG, "getComparisonResult: " + e.getMessage());
        }
        return 0;
    }

    //Return the objects that need to be read from the cloud.
    public List<CloudDBZoneObject> getNeedVerifyObjects() {
        // Returns the live list, not a copy. It is empty until sortNeedVerifyObjects runs and is
        // cleared by release.
        return needVerifyObjects;
    }

    //Release data, such as needVerifyObjects and needVerifyObjectsMap.
    public void release() {
        // Frees every native handle in every queued batch. All lists and the size total are then
        // reset, so queries are allowed again.
        for (AbstractMap.SimpleEntry<Integer, long[]> entry : transactionList) {
            long[] handles = entry.getValue();
            for (long handle : handles) {
                CloudDBZoneObject.releaseNativeObject(handle);
            }
        }
        transactionList.clear();
        needVerifyObjects.clear();
        needVerifyObjectsMap.clear();
        mTransactionObjectsSize = 0L;
    }

    //Sort the data, and the sort condition is the primary key field of each object.
    public void sortNeedVerifyObjects() {
        // Type lists are visited in TreeMap order, sorted by type name, and each is sorted in
        // place by primary keys before being appended. Example: reads of Book and Author give all
        // Author objects in key order, followed by all Book objects.
        List<CloudDBZoneObject> allVerifyObjects = new ArrayList<CloudDBZoneObject>();
        for (Map.Entry<String, List<CloudDBZoneObject>> entry : needVerifyObjectsMap.entrySet()) {
            List<CloudDBZoneObject> objects = entry.getValue();
            if (objects == null || objects.isEmpty()) {
                continue;
            }
            Class<? extends CloudDBZoneObject> clazz = objects.get(0).getClass();
            // Throws if the first object's class has no PrimaryKeys annotation.
            final List<String> primaryKeys = CloudDBAnnotationUtil.getPrimaryKeys(clazz);
            Collections.sort(objects, new Comparator<CloudDBZoneObject>() {
                @Override
                public int compare(CloudDBZoneObject cloudDBZoneObject, CloudDBZoneObject cloudDBZoneObject1) {
                    return compareCloudDBZoneObject(primaryKeys, cloudDBZoneObject, cloudDBZoneObject1);
                }
            });
            allVerifyObjects.addAll(objects);
        }
        // Appends rather than replaces, so calling this twice without release lists each object
        // twice.
        needVerifyObjects.addAll(allVerifyObjects);
    }

    /**
     * True when no batch holds any handle. Because empty calls add no entry, this holds exactly
     * when no non-empty upsert or delete has been queued since the last release.
     */
    public boolean isTransactionEmpty() {
        boolean isTransactionArrayEmpty = true;
        for (AbstractMap.SimpleEntry<Integer, long[]> entry : transactionList) {
            if (entry.getValue().length != 0) {
                isTransactionArrayEmpty = false;
                break;
            }
        }
        return isTransactionArrayEmpty;
    }
}
