/*
 * Collects the parts of a query (entity, condition string, order, limit, offset, target fields,
 * bound arguments and snapshot conditions) on the Java side and turns them into a native fetch
 * request. Arguments are queued as deferred actions by addSelectionArgs and reach native code only
 * when generateNativeFetchRequest creates the native handle and replays them in order.
 * generateSnapshotCondition then attaches snapshot conditions to that same handle, so it must run
 * afterwards. The native handle lives in a static per-thread slot rather than in the instance, and
 * destroy releases it and clears the slot.
 */
package com.huawei.agconnect.cloud.database;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 检索类
 */
class FetchRequest {
    /**
     * Native handle of the current thread's fetch request, shared by every FetchRequest instance
     * on that thread; 0 means none has been generated. The constructor resets it to 0 and destroy
     * removes it, so building, using and destroying a request must happen on one thread.
     */
    private static ThreadLocal<Long> mFetchHandleThreadLocal = new ThreadLocal<Long>();

    /**
     * Deferred argument bindings, kept in the order added so they are replayed in that order; each
     * runs only once a native handle exists.
     */
    private final List<Runnable> mArgList = new ArrayList<Runnable>();

    private final List<SnapshotCondition> snapshotConditions = new ArrayList<SnapshotCondition>();

    private String mQueryCondition;

    private String mLimit;

    private String mOffset;

    private String mTargetFields;

    /**
     * Copy saved by stashTargetFields and restored by revertTargetFields.
     */
    private String mTempTargetFields;

    private String mEntityName;

    private String mClassName;

    private String mDatabaseName;

    private StringBuilder mSqlRequest;

    /**
     * Counts every addSelectionArgs call, including values of unsupported types that bind nothing,
     * so it can exceed the number of arguments actually sent.
     */
    private int mArgNum;

    private StringBuilder mOrder;

    public FetchRequest(String entityName, Class<? extends CloudDBZoneObject> cls) {
        this.mSqlRequest = new StringBuilder();
        this.mOrder = new StringBuilder();
        this.mClassName = cls.getCanonicalName();
        this.mEntityName = entityName;
        this.mTempTargetFields = "";
        this.mTargetFields = "";
        // Resets the thread's handle so getFetchHandle returns 0 until generateNativeFetchRequest
        // runs; a handle already generated on this thread by another request is overwritten, not
        // destroyed.
        mFetchHandleThreadLocal.set(0L);
    }

    /**
     * Captures the value in a Runnable instead of sending it now, because no native handle exists
     * yet, and the type is checked only at replay time. Float is widened to double and Short and
     * Byte to int, so 2.5f binds as 2.5 through the double path. Any other type, null included,
     * only logs a warning and binds nothing.
     */
    public <T> void addSelectionArgs(T t) {
        mArgList.add(new Runnable() {
            @Override
            public void run() {
                if (t instanceof Integer) {
                    nativeAddSelectionArgsInt(getFetchHandle(), (Integer) t);
                } else if (t instanceof Boolean) {
                    nativeAddSelectionArgsBoolean(getFetchHandle(), (Boolean) t);
                } else if (t instanceof Long) {
                    nativeAddSelectionArgsLong(getFetchHandle(), (Long) t);
                } else if (t instanceof Double) {
                    nativeAddSelectionArgsDouble(getFetchHandle(), (Double) t);
                } else if (t instanceof String) {
                    nativeAddSelectionArgsString(getFetchHandle(), (String) t);
                } else if (t instanceof Float) {
                    nativeAddSelectionArgsDouble(getFetchHandle(), (Float) t);
                } else if (t instanceof Short) {
                    nativeAddSelectionArgsInt(getFetchHandle(), (Short) t);
                } else if (t instanceof Byte) {
                    nativeAddSelectionArgsInt(getFetchHandle(), (Byte) t);
                } else {
                    Log.w("FetchRequest", "Failed to add argument into request, because value type is invalid.");
                }
            }
        });
        ++mArgNum;
    }

    public void addSubscriptionCondition(SnapshotCondition snapshotCondition) {
        snapshotConditions.add(snapshotCondition);
    }

    /**
     * Releases the native request only if one was generated on this thread (handle non-null and
     * non-zero), then always clears the thread's slot so a later getFetchHandle returns 0.
     */
    public void destroy() {
        Long fetchHandle = mFetchHandleThreadLocal.get();
        if (fetchHandle != null && fetchHandle != 0L) {
            nativeDestroy(fetchHandle);
        }
        mFetchHandleThreadLocal.remove();
    }

    public int getArgCount() {
        return this.mArgNum;
    }

    public String getDatabaseName() {
        return this.mDatabaseName;
    }

    public String getEntityName() {
        return this.mEntityName;
    }

    /**
     * Reads the handle from the calling thread's slot; a thread that never generated one, or one
     * that has called destroy, gets 0.
     */
    public long getFetchHandle() {
        Long fetchHandle = mFetchHandleThreadLocal.get();
        return fetchHandle == null ? 0L : fetchHandle;
    }

    public String getLimit() {
        return this.mLimit;
    }

    public String getOffset() {
        return this.mOffset;
    }

    public StringBuilder getOrder() {
        return this.mOrder;
    }

    public String getQueryCondition() {
        return this.mQueryCondition;
    }

    public StringBuilder getSqlRequest() {
        return this.mSqlRequest;
    }

    public String getTargetFields() {
        return this.mTargetFields;
    }

    /**
     * Creates the native request from this object's current fields, stores its handle for this
     * thread, then replays queued arguments in insertion order. The handle must be stored first
     * because each replay reads it through getFetchHandle. Calling again creates a new handle and
     * replays every argument again.
     */
    public void generateNativeFetchRequest() {
        mFetchHandleThreadLocal.set(nativeGenerateNativeFetchRequest(this));
        for (Runnable runnable : mArgList) {
            runnable.run();
        }
    }

    /**
     * Builds one native handle per snapshot condition in list order and passes the array with this
     * thread's request handle; with no conditions an empty array is passed. Call after
     * generateNativeFetchRequest, or the handle passed is 0.
     */
    public void generateSnapshotCondition() {
        long[] snapshotConditionHandleList = new long[snapshotConditions.size()];
        for (int i = 0; i < snapshotConditions.size(); ++i) {
            snapshotConditionHandleList[i] = snapshotConditions.get(i).generateNativeHandle();
        }
        generateNativeSnapshotCondition(getFetchHandle(), snapshotConditionHandleList);
    }

    public void revertTargetFields() {
        this.mTargetFields = this.mTempTargetFields;
    }

    public void setDatabaseName(String str) {
        this.mDatabaseName = str;
    }

    public void setEntityName(String str) {
        this.mEntityName = str;
    }

    public void setLimit(String str) {
        this.mLimit = str;
    }

    public void setOffset(String str) {
        this.mOffset = str;
    }

    public void setOrder(StringBuilder sb) {
        this.mOrder = sb;
    }

    public void setQueryCondition(String str) {
        this.mQueryCondition = str;
    }

    /**
     * Stores a copy, so later changes to the caller's builder do not affect this request;
     * setOrder, by contrast, keeps the caller's builder itself.
     */
    public void setSqlRequest(StringBuilder sb) {
        this.mSqlRequest = new StringBuilder(sb);
    }

    public void setTargetFields(String str) {
        this.mTargetFields = str;
    }

    public void stashTargetFields() {
        this.mTempTargetFields = this.mTargetFields;
    }


    private native long nativeGenerateNativeFetchRequest(FetchRequest fetchRequest);

    private native void nativeAddSelectionArgsInt(long fetchHandle, int intValue);

    private native void nativeAddSelectionArgsBoolean(long fetchHandle, boolean booleanValue);

    private native void nativeAddSelectionArgsDouble(long fetchHandle, double doubleValue);

    private native void nativeAddSelectionArgsLong(long fetchHandle, long longValue);

    private native void nativeAddSelectionArgsString(long fetchHandle, String stringValue);

    private native static void nativeDestroy(long fetchHandle);

    private static native void generateNativeSnapshotCondition(long fetchHandle, long[] subscriptionCondition);



    /**
     * One condition of a snapshot subscription: either a typed field comparison with a value, or a
     * relation entry built by the one-argument constructor.
     */
    public static class SnapshotCondition {
        private final String fieldName;
        private final FieldType fieldType;
        private final String condition;
        private final DataValue dataValue;

        public SnapshotCondition(String fieldName, FieldType fieldType, String condition, DataValue dataValue) {
            this.fieldName = fieldName;
            this.fieldType = fieldType;
            this.condition = condition;
            this.dataValue = dataValue;
        }

        /**
         * Marks the condition as a relation with no field name and no value, so
         * generateNativeHandle never reads dataValue.
         */
        public SnapshotCondition(String condition) {
            this(null, FieldType.OBJECT_FIELD_TYPE_RELATE, condition, null);
        }

        public long generateNativeHandle() {
            // Relation conditions pass -1 as the value handle; any other field type needs a
            // non-null dataValue, or this line throws NullPointerException.
            long dataValueHandle = fieldType == FieldType.OBJECT_FIELD_TYPE_RELATE ? -1L : dataValue.getHandle();
            return nativeCreate(fieldName, fieldType.getCode(), condition, dataValueHandle);
        }

        private native static long nativeCreate(String fieldName, int fieldTypeCode, String condition, long nbValueHandle);
    }
}
