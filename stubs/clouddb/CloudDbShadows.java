/*
 * Stand-in for the JNI side of the native cloud database library: Robolectric shadows of its `native` methods,
 * each handing the call to CloudDbEngine.
 */
package clouddb;

import com.huawei.agconnect.cloud.database.AGConnectCloudDB;
import com.huawei.agconnect.cloud.database.CloudDBZone;
import com.huawei.agconnect.cloud.database.CloudDBZoneConfig;
import com.huawei.agconnect.cloud.database.CloudDBZoneObject;
import com.huawei.agconnect.cloud.database.CloudDBZoneObjectList;
import com.huawei.agconnect.cloud.database.CloudDBZoneQuery;
import com.huawei.agconnect.cloud.database.CloudDBZoneSnapshot;
import com.huawei.agconnect.cloud.database.ListenerHandler;
import com.huawei.agconnect.cloud.database.OnSnapshotListener;
import com.huawei.agconnect.cloud.database.ServerStatus;
import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Constructor;
import java.util.AbstractMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the JNI side of the native cloud database library (naturalbase_cloud_jni): Robolectric
 * shadows of every `native` method of the cloud database classes, each handing its call to
 * {@link CloudDbEngine}. Registered in src/test/resources/robolectric.properties.
 */
public final class CloudDbShadows {
    private static final String PACKAGE = "com.huawei.agconnect.cloud.database.";

    private CloudDbShadows() {
    }

    /**
     * Forgets the engine's state and the library's per-region instances; tests call it when they end, since
     * Robolectric does not reset the static state of these classes.
     */
    public static void reset() {
        CloudDbEngine.reset();
        ((Map<?, ?>) readStatic(AGConnectCloudDB.class, "CLOUDDB_MAP")).clear();
        writeStatic(AGConnectCloudDB.class, "sDatabasePath", null);
    }

    /** Shadows the natives of AGConnectCloudDB: types, zones, network, keys. */
    @Implements(AGConnectCloudDB.class)
    public static class ShadowAGConnectCloudDB {
        @Implementation
        protected static void nativeGetInstance(@ClassName(PACKAGE + "CertificateService") Object service,
                String sdkVersion, String databasePath, String region, String defaultRegion) {
            CloudDbEngine.keepCertificateService(region, service);
        }

        @Implementation
        protected void nativeCreateObjectType(long[] objectTypeList, long version) throws AGConnectCloudDBException {
            CloudDbEngine.createObjectTypes(objectTypeList, version);
        }

        @Implementation
        protected void nativeGetNaturalStoreConfigs(List<CloudDBZoneConfig> list) throws AGConnectCloudDBException {
            try {
                Constructor<CloudDBZoneConfig> constructor =
                        CloudDBZoneConfig.class.getDeclaredConstructor(String.class, int.class, int.class);
                constructor.setAccessible(true);
                for (Object[] zone : CloudDbEngine.configs()) {
                    CloudDBZoneConfig config = constructor.newInstance(zone[0], zone[1], zone[2]);
                    CloudDbEngine.writeField(config, "isPersistenceEnabled", zone[3]);
                    CloudDbEngine.writeField(config, "nsCapacity", zone[4]);
                    CloudDbEngine.writeField(config, "isEncrypted", zone[5]);
                    list.add(config);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Implementation
        protected void nativeOpenNaturalStore(boolean isAllowCreate, long config, CloudDBZone zone,
                String databasePath, boolean isAsync) throws AGConnectCloudDBException {
            // The isAsync flag is ignored: the open goes straight to CloudDbEngine.open on the
            // calling thread, whichever value the library passes.
            CloudDbEngine.open(isAllowCreate, config, zone, databasePath);
        }

        @Implementation
        protected void nativeCloseNaturalStore(String id) throws AGConnectCloudDBException {
            CloudDbEngine.close(id);
        }

        @Implementation
        protected void nativeDeleteNaturalStore(String id, String databasePath) throws AGConnectCloudDBException {
            CloudDbEngine.delete(id, databasePath);
        }

        @Implementation
        protected void nativeSetUserKey(String key, String newKey, boolean isCheckStrength)
                throws AGConnectCloudDBException {
            CloudDbEngine.setUserKey(key, newKey, isCheckStrength);
        }

        @Implementation
        protected void nativeUpdateDataEncryptionKey() {
            CloudDbEngine.updateDataEncryptionKey();
        }

        @Implementation
        protected void nativeEnableNetwork(String name) {
            CloudDbEngine.setNetwork(name, true);
        }

        @Implementation
        protected void nativeDisableNetwork(String name) {
            CloudDbEngine.setNetwork(name, false);
        }

        @Implementation
        protected void nativeAddEventListener(AGConnectCloudDB.EventListener listener) {
            CloudDbEngine.addEventListener(listener);
        }

        @Implementation
        protected void nativeAddDataEncryptionKeyListener(
                AGConnectCloudDB.OnDataEncryptionKeyChangeListener listener) {
            CloudDbEngine.addKeyListener(listener);
        }
    }

    /** Shadows the natives of CloudDBZoneConfig: a snapshot of the settings a zone opens with. */
    @Implements(CloudDBZoneConfig.class)
    public static class ShadowCloudDBZoneConfig {
        @Implementation
        protected long nativeCreateNSConfig(CloudDBZoneConfig config) {
            return CloudDbEngine.createConfig(config);
        }

        @Implementation
        protected void nativeDestroy(long handle) {
            CloudDbEngine.free(handle);
        }
    }

    /** Shadows the natives of CloudDBZoneObjectSchema: an object type and its columns. */
    @Implements(className = PACKAGE + "CloudDBZoneObjectSchema")
    public static class ShadowObjectSchema {
        @Implementation
        protected static long nativeCreateSchema(String schemaName, String className) {
            return CloudDbEngine.put(new CloudDbEngine.Schema(schemaName, className));
        }

        @Implementation
        protected static void nativeAddFieldInfo(long schema, long fieldInfo) {
            CloudDbEngine.get(schema, CloudDbEngine.Schema.class).columns
                    .add(CloudDbEngine.get(fieldInfo, CloudDbEngine.Column.class));
        }

        @Implementation
        protected static String nativeGetSchemaName(long schema) {
            return CloudDbEngine.get(schema, CloudDbEngine.Schema.class).typeName;
        }
    }

    /** Shadows the natives of CloudDBZoneObjectSchema.FieldInfo: one column. */
    @Implements(className = PACKAGE + "CloudDBZoneObjectSchema$FieldInfo")
    public static class ShadowFieldInfo {
        private static CloudDbEngine.Column column(long handle) {
            return CloudDbEngine.get(handle, CloudDbEngine.Column.class);
        }

        @Implementation
        protected long nativeCreateFieldInfo() {
            return CloudDbEngine.put(new CloudDbEngine.Column());
        }

        @Implementation
        protected String nativeGetFieldName(long handle) {
            return column(handle).name;
        }

        @Implementation
        protected int nativeGetFieldType(long handle) {
            return column(handle).type;
        }

        @Implementation
        protected boolean nativeGetEncrypted(long handle) {
            return column(handle).encrypted;
        }

        @Implementation
        protected boolean nativeIsNotNull(long handle) {
            return column(handle).notNull;
        }

        @Implementation
        protected boolean nativeIsPrimeKey(long handle) {
            return column(handle).primaryKey;
        }

        @Implementation
        protected void nativeSetDefaultValue(long handle, long value) {
            column(handle).defaultValue = CloudDbEngine.get(value, CloudDbEngine.Value.class).object;
            CloudDbEngine.free(value);
        }

        @Implementation
        protected void nativeSetEncrypted(long handle, boolean encrypted) {
            column(handle).encrypted = encrypted;
        }

        @Implementation
        protected void nativeSetFieldName(long handle, String name) {
            column(handle).name = name;
        }

        @Implementation
        protected void nativeSetFieldType(long handle, int type) {
            column(handle).type = type;
        }

        @Implementation
        protected void nativeSetNotNull(long handle, boolean notNull) {
            column(handle).notNull = notNull;
        }

        @Implementation
        protected void nativeSetPrimeKey(long handle, boolean primaryKey) {
            column(handle).primaryKey = primaryKey;
        }
    }

    /** Shadows the natives of DataValue: a typed value. */
    @Implements(className = PACKAGE + "DataValue")
    public static class ShadowDataValue {
        @Implementation
        protected static long nativeCreate(int type, Object object) {
            return CloudDbEngine.put(new CloudDbEngine.Value(type, object));
        }

        /** The engine runs the SQL, which holds the plain values, so the cloud form only marks the value. */
        @Implementation
        protected static String nativeEncryptedObject(String regionName, long zoneHandle, String objectTypeName,
                String fieldName, int type, Object object) {
            return "ope:" + object;
        }
    }

    /** Shadows the natives of CloudDBZoneObject: an object on its way into the engine. */
    @Implements(CloudDBZoneObject.class)
    public static class ShadowCloudDBZoneObject {
        @Implementation
        protected static long nativeCreate(String objectTypeName, String className, long objectSize) {
            return CloudDbEngine.put(new CloudDbEngine.Row(objectTypeName));
        }

        @Implementation
        protected static void nativeDestroy(long handle) {
            CloudDbEngine.free(handle);
        }

        /** Copies the ObjectData's slots into the object's named values and version; the library frees the data. */
        @Implementation
        protected static void nativePutNBObjectData(long object, long data) {
            CloudDbEngine.Row row = CloudDbEngine.get(object, CloudDbEngine.Row.class);
            CloudDbEngine.Data values = CloudDbEngine.get(data, CloudDbEngine.Data.class);
            for (int i = 0; i < values.names.length && i < values.values.length; i++) {
                String name = values.names[i];
                if ("naturalbase_version".equals(name)) {
                    row.version = values.values[i] == null ? 0 : ((Number) values.values[i]).longValue();
                } else if (name != null && !"rowid".equals(name) && !name.startsWith("naturalbase_")) {
                    row.values.put(name, values.values[i]);
                }
            }
        }
    }

    /** Shadows the natives of ObjectData that the library calls: values by slot and the slot names. */
    @Implements(className = PACKAGE + "ObjectData")
    public static class ShadowObjectData {
        private static boolean set(long handle, int index, Object value) {
            CloudDbEngine.get(handle, CloudDbEngine.Data.class).values[index] = value;
            // Every put reports success. An index outside the slot array throws
            // ArrayIndexOutOfBoundsException here instead of returning false.
            return true;
        }

        @Implementation
        protected static long nativeCreate(int slots) {
            return CloudDbEngine.put(new CloudDbEngine.Data(slots));
        }

        @Implementation
        protected static void nativeDestroy(long handle) {
            CloudDbEngine.free(handle);
        }

        @Implementation
        protected static int nativeSetNameTable(long handle, String[] names, int length) {
            CloudDbEngine.get(handle, CloudDbEngine.Data.class).names = names.clone();
            // The given length is returned as it is, whatever the size of names. The clone keeps
            // later changes to the caller's array out of the stored names.
            return length;
        }

        @Implementation
        protected static boolean nativePutNullByIndex(long handle, int index, int type) {
            return set(handle, index, null);
        }

        @Implementation
        protected static boolean nativePutBooleanByIndex(long handle, int index, boolean value) {
            return set(handle, index, value);
        }

        @Implementation
        protected static boolean nativePutInt8ByIndex(long handle, int index, byte value) {
            return set(handle, index, value);
        }

        @Implementation
        protected static boolean nativePutInt16ByIndex(long handle, int index, short value) {
            return set(handle, index, value);
        }

        @Implementation
        protected static boolean nativePutInt32ByIndex(long handle, int index, int value) {
            return set(handle, index, value);
        }

        @Implementation
        protected static boolean nativePutInt64ByIndex(long handle, int index, long value) {
            return set(handle, index, value);
        }

        @Implementation
        protected static boolean nativePutFloatByIndex(long handle, int index, float value) {
            return set(handle, index, value);
        }

        @Implementation
        protected static boolean nativePutDoubleByIndex(long handle, int index, double value) {
            return set(handle, index, value);
        }

        @Implementation
        protected static boolean nativePutBlobByIndex(long handle, int index, byte[] value, int size) {
            return set(handle, index, java.util.Arrays.copyOf(value, size));
        }

        @Implementation
        protected static boolean nativePutStringByIndex(long handle, int index, String value) {
            return set(handle, index, value);
        }

        @Implementation
        protected static boolean nativePutTextByIndex(long handle, int index, String value) {
            return set(handle, index, value);
        }
    }

    /** Shadows the natives of FetchRequest: a copy of the query's SQL parts and its arguments. */
    @Implements(className = PACKAGE + "FetchRequest")
    public static class ShadowFetchRequest {
        private static void add(long handle, Object value) {
            CloudDbEngine.get(handle, CloudDbEngine.Fetch.class).args.add(value);
        }

        @Implementation
        protected long nativeGenerateNativeFetchRequest(@ClassName(PACKAGE + "FetchRequest") Object request) {
            CloudDbEngine.Fetch fetch = new CloudDbEngine.Fetch();
            fetch.entity = (String) CloudDbEngine.invoke(request, "getEntityName");
            fetch.className = (String) CloudDbEngine.readField(request, "mClassName");
            fetch.where = String.valueOf(CloudDbEngine.invoke(request, "getSqlRequest"));
            fetch.order = String.valueOf(CloudDbEngine.invoke(request, "getOrder"));
            fetch.limit = (String) CloudDbEngine.invoke(request, "getLimit");
            fetch.offset = (String) CloudDbEngine.invoke(request, "getOffset");
            return CloudDbEngine.put(fetch);
        }

        @Implementation
        protected void nativeAddSelectionArgsInt(long handle, int value) {
            add(handle, value);
        }

        @Implementation
        protected void nativeAddSelectionArgsBoolean(long handle, boolean value) {
            add(handle, value);
        }

        @Implementation
        protected void nativeAddSelectionArgsDouble(long handle, double value) {
            add(handle, value);
        }

        @Implementation
        protected void nativeAddSelectionArgsLong(long handle, long value) {
            add(handle, value);
        }

        @Implementation
        protected void nativeAddSelectionArgsString(long handle, String value) {
            add(handle, value);
        }

        @Implementation
        protected static void nativeDestroy(long handle) {
            CloudDbEngine.free(handle);
        }

        /** The engine evaluates the fetch's SQL, so the conditions are only freed. */
        @Implementation
        protected static void generateNativeSnapshotCondition(long handle, long[] conditions) {
            for (long condition : conditions) {
                CloudDbEngine.free(condition);
            }
        }
    }

    /** Shadows the native of FetchRequest.SnapshotCondition. */
    @Implements(className = PACKAGE + "FetchRequest$SnapshotCondition")
    public static class ShadowSnapshotCondition {
        @Implementation
        protected static long nativeCreate(String fieldName, int fieldTypeCode, String condition, long valueHandle) {
            // Only the type code and the condition text are kept. fieldName is ignored and the
            // value handle is freed at once, because the engine matches rows with the fetch's SQL.
            CloudDbEngine.free(valueHandle);
            return CloudDbEngine.put(new CloudDbEngine.Value(fieldTypeCode, condition));
        }
    }

    /** Shadows the natives of CloudDBZone: writes, queries, aggregates, listeners, transactions. */
    @Implements(CloudDBZone.class)
    public static class ShadowCloudDBZone {
        private static CloudDbEngine.Fetch fetch(long handle) {
            return CloudDbEngine.get(handle, CloudDbEngine.Fetch.class);
        }

        @Implementation
        protected void nativeServerStatusQuery(long zone, ServerStatus status) throws AGConnectCloudDBException {
            status.setServerTimestamp(CloudDbEngine.serverTime(zone));
        }

        @Implementation
        protected void nativeAddSnapshotListener(long zone, long fetch, int policy,
                OnSnapshotListener<? extends CloudDBZoneObject> listener, String[] queryId)
                throws AGConnectCloudDBException {
            // The policy argument is ignored. The subscription id goes back to the caller through
            // queryId[0], the one-element array passed in for that.
            queryId[0] = CloudDbEngine.subscribe(zone, fetch(fetch), listener);
        }

        @Implementation
        protected int nativeDelete(long zone, String typeName, long[] objects) throws AGConnectCloudDBException {
            return CloudDbEngine.delete(zone, typeName, objects);
        }

        @Implementation
        protected int nativeUpsert(long zone, String typeName, long[] objects) throws AGConnectCloudDBException {
            return CloudDbEngine.upsert(zone, typeName, objects);
        }

        @Implementation
        protected void nativeAggregateQuery(long zone, long fetch, String fieldName, int policy, int type,
                CloudDBZoneQuery.AggregateQueryResult<? extends Number> result) throws AGConnectCloudDBException {
            CloudDbEngine.writeField(result, "result", CloudDbEngine.aggregate(zone, fetch(fetch), fieldName,
                    policy, type));
        }

        @Implementation
        protected void nativeQueryObjectList(long zone, long fetch, int policy, long list,
                CloudDBZoneSnapshot<?> snapshot) throws AGConnectCloudDBException {
            boolean[] flags = CloudDbEngine.query(zone, fetch(fetch), policy,
                    CloudDbEngine.get(list, CloudDbEngine.Rows.class), false);
            snapshot.setIsFromCloud(flags[0]);
            snapshot.setHasPendingWrites(flags[1]);
        }

        @Implementation
        protected boolean nativeRunTransaction(long zone, long[] verifyObjects,
                List<AbstractMap.SimpleEntry<Integer, long[]>> operations) throws AGConnectCloudDBException {
            return CloudDbEngine.runTransaction(zone, verifyObjects, operations);
        }

        @Implementation
        protected void nativeQueryUnsynced(long zone, long fetch, long list) throws AGConnectCloudDBException {
            CloudDbEngine.query(zone, fetch(fetch),
                    CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_LOCAL_ONLY.getIndex(),
                    CloudDbEngine.get(list, CloudDbEngine.Rows.class), true);
        }
    }

    /** Shadows the native of ListenerHandler. */
    @Implements(ListenerHandler.class)
    public static class ShadowListenerHandler {
        @Implementation
        protected void nativeUnRegisterSnapshot(long zone, String registerId) {
            // The zone handle is ignored, so the subscription is found by its id alone.
            CloudDbEngine.unsubscribe(registerId);
        }
    }

    /** Shadows the natives of CloudDBZoneObjectList: rows a query found, built into objects on demand. */
    @Implements(CloudDBZoneObjectList.class)
    public static class ShadowCloudDBZoneObjectList {
        @Implementation
        protected static long nativeCreate(long fetch) {
            return CloudDbEngine.put(new CloudDbEngine.Rows(
                    CloudDbEngine.get(fetch, CloudDbEngine.Fetch.class).className));
        }

        @Implementation
        @SuppressWarnings("unchecked")
        protected void nativeGet(long list, int index, List<Object> out) throws AGConnectCloudDBException {
            CloudDBZoneObject object = CloudDbEngine.materialise(
                    CloudDbEngine.get(list, CloudDbEngine.Rows.class), index);
            if (object != null) {
                out.add(object);
            }
        }

        @Implementation
        protected static boolean nativeRelease(long list) {
            CloudDbEngine.free(list);
            return true;
        }

        @Implementation
        protected int nativeSize(long list) {
            return CloudDbEngine.get(list, CloudDbEngine.Rows.class).rows.size();
        }
    }

    /** Shadows the native of CloudDBZoneSnapshot. */
    @Implements(CloudDBZoneSnapshot.class)
    public static class ShadowCloudDBZoneSnapshot {
        @Implementation
        protected void nativeRelease(long handle) {
            CloudDbEngine.releaseSnapshot(handle);
        }
    }

    private static Object readStatic(Class<?> type, String name) {
        try {
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void writeStatic(Class<?> type, String name, Object value) {
        try {
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
