/*
 * Stand-in for the native cloud database engine (the library naturalbase_cloud_jni, which can't be had): zones,
 * object types and objects kept in android.database.sqlite, queried with the SQL that the library builds.
 */
package clouddb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.huawei.agconnect.cloud.database.AGConnectCloudDB;
import com.huawei.agconnect.cloud.database.CloudDBZone;
import com.huawei.agconnect.cloud.database.CloudDBZoneConfig;
import com.huawei.agconnect.cloud.database.CloudDBZoneObject;
import com.huawei.agconnect.cloud.database.CloudDBZoneObjectList;
import com.huawei.agconnect.cloud.database.CloudDBZoneQuery.CloudDBZoneQueryPolicy;
import com.huawei.agconnect.cloud.database.CloudDBZoneSnapshot;
import com.huawei.agconnect.cloud.database.OnSnapshotListener;
import com.huawei.agconnect.cloud.database.Text;
import com.huawei.agconnect.cloud.database.Transaction;
import com.huawei.agconnect.cloud.database.annotations.FieldMapping;
import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the native cloud database engine (the library naturalbase_cloud_jni, which can't be had).
 * The shadows in {@link CloudDbShadows} hand every native call to this class. It keeps object types,
 * zones and their objects in android.database.sqlite (one database per zone, a file when the zone is
 * persistent, one table per object type) and runs the SQL text and arguments that the library's
 * FetchRequest builds, values as parameters. A zone's table is its local store and its cloud at once;
 * writes made while a zone's network is off stay pending until it comes back. SQLite's LIKE is
 * case-insensitive for ASCII, and ORDER BY puts nulls first for ascending order.
 */
public final class CloudDbEngine {
    /** Error code: a zone, object type or handle is unknown, or a zone is in the wrong state. */
    public static final int CODE_INVALID_STATE = 1001001;

    private static final String TAG = "CloudDbEngine";

    /** Error code: an object breaks its object type (unknown type, missing key or not-null value). */
    public static final int CODE_INVALID_OBJECT = 1001002;

    /** Error code: the cloud can't be reached (no client token, or the zone's network is off). */
    public static final int CODE_NETWORK = 1001003;

    /** Error code: a wrong or weak key. */
    public static final int CODE_KEY = 1001004;

    private static final Object LOCK = new Object();

    private static final Map<Long, Object> HANDLES = new ConcurrentHashMap<>();

    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

    private static final Map<String, Schema> TYPES = new LinkedHashMap<>();

    private static final Map<String, Zone> ZONES = new LinkedHashMap<>();

    private static final Map<String, Object> CERTIFICATE_SERVICES = new HashMap<>();

    private static final List<String> NETWORK_OFF = new ArrayList<>();

    private static final List<AGConnectCloudDB.EventListener> EVENT_LISTENERS = new ArrayList<>();

    private static final List<AGConnectCloudDB.OnDataEncryptionKeyChangeListener> KEY_LISTENERS =
            new ArrayList<>();

    private static final Map<String, Subscription> SUBSCRIPTIONS = new LinkedHashMap<>();

    private static final ExecutorService DELIVERY = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "clouddb-snapshots");
        thread.setDaemon(true);
        return thread;
    });

    private static long typeVersion;

    private static String userKey;

    private static int dataKeyGeneration;

    private CloudDbEngine() {
    }

    /** A column of an object type. */
    static final class Column {
        String name;
        int type;
        boolean primaryKey;
        boolean notNull;
        boolean encrypted;
        Object defaultValue;
    }

    /** An object type: its name, the class that models it and its columns. */
    static final class Schema {
        final String typeName;
        final String className;
        final List<Column> columns = new ArrayList<>();

        Schema(String typeName, String className) {
            this.typeName = typeName;
            this.className = className;
        }
    }

    /** A typed value: a default, or the value of a subscription condition. */
    static final class Value {
        final int type;
        final Object object;

        Value(int type, Object object) {
            this.type = type;
            this.object = object;
        }
    }

    /** The values of one object by slot, with the slot names. */
    static final class Data {
        final Object[] values;
        String[] names = new String[0];

        Data(int slots) {
            values = new Object[slots];
        }
    }

    /** One object on its way into the engine. */
    static final class Row {
        final String typeName;
        final Map<String, Object> values = new HashMap<>();
        long version;

        Row(String typeName) {
            this.typeName = typeName;
        }
    }

    /** A copy of a fetch request: the SQL parts and the arguments in placeholder order. */
    static final class Fetch {
        String entity;
        String className;
        String where;
        String order;
        String limit;
        String offset;
        final List<Object> args = new ArrayList<>();
    }

    /** Rows a query found, turned into objects of the class on demand. */
    static final class Rows {
        final String className;
        final List<Map<String, Object>> rows = new ArrayList<>();

        Rows(String className) {
            this.className = className;
        }
    }

    /** A zone: its settings, its database and whether it is open. */
    static final class Zone {
        String name;
        String region;
        int sync;
        int access;
        boolean persistent;
        long capacity;
        String key = "";
        SQLiteDatabase db;
        File file;
        long handle;

        boolean isCloudCache() {
            return sync == CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE.getValue();
        }
    }

    /** The settings a zone is opened with. */
    static final class Config {
        String name;
        int sync;
        int access;
        boolean persistent;
        boolean encrypted;
        long capacity;
        String key;
        String reKey;
    }

    /** A snapshot listener on a query. */
    static final class Subscription {
        Zone zone;
        Fetch fetch;
        OnSnapshotListener<?> listener;
    }

    /** A snapshot handed to a listener, with the lists it owns. */
    static final class Snapshot {
        final List<Long> lists = new ArrayList<>();
    }

    static long put(Object object) {
        long handle = NEXT_HANDLE.getAndIncrement();
        HANDLES.put(handle, object);
        return handle;
    }

    static <T> T get(long handle, Class<T> type) {
        Object object = HANDLES.get(handle);
        if (!type.isInstance(object)) {
            throw new IllegalStateException("Invalid " + type.getSimpleName() + " handle " + handle);
        }
        return type.cast(object);
    }

    static void free(long handle) {
        HANDLES.remove(handle);
    }

    /** How many handles the library has made and not yet freed or handed over. */
    public static int liveHandles() {
        return HANDLES.size();
    }

    /** Forgets every type, zone, key and listener and closes the databases. */
    public static void reset() {
        synchronized (LOCK) {
            for (Zone zone : ZONES.values()) {
                zone.db.close();
            }
            HANDLES.clear();
            TYPES.clear();
            ZONES.clear();
            CERTIFICATE_SERVICES.clear();
            NETWORK_OFF.clear();
            EVENT_LISTENERS.clear();
            KEY_LISTENERS.clear();
            SUBSCRIPTIONS.clear();
            typeVersion = 0;
            userKey = null;
            dataKeyGeneration = 0;
        }
    }

    static void keepCertificateService(String region, Object certificateService) {
        synchronized (LOCK) {
            CERTIFICATE_SERVICES.put(region, certificateService);
        }
    }

    static void createObjectTypes(long[] schemas, long version) throws AGConnectCloudDBException {
        synchronized (LOCK) {
            if (version < typeVersion) {
                throw new AGConnectCloudDBException("Object type version " + version
                        + " is lower than the current version " + typeVersion + ".", CODE_INVALID_STATE);
            }
            for (long handle : schemas) {
                Schema schema = get(handle, Schema.class);
                TYPES.put(schema.typeName, schema);
                for (Zone zone : ZONES.values()) {
                    createTable(zone, schema);
                }
            }
            typeVersion = version;
        }
    }

    static long createConfig(CloudDBZoneConfig config) {
        Config copy = new Config();
        copy.name = config.getCloudDBZoneName();
        copy.sync = config.getSyncPropertyValue();
        copy.access = config.getAccessPropertyValue();
        copy.persistent = config.getPersistenceEnabled();
        copy.encrypted = config.isEncrypted();
        copy.capacity = config.getCapacity();
        copy.key = (String) readField(config, "dbEncryptedKey");
        copy.reKey = (String) readField(config, "dbEncryptedReKey");
        return put(copy);
    }

    static void open(boolean allowCreate, long configHandle, CloudDBZone target, String path)
            throws AGConnectCloudDBException {
        Config config = get(configHandle, Config.class);
        String region = (String) readField(target, "mRegionName");
        if (config.sync == CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE.getValue()) {
            checkCloudAccess(region);
        }
        synchronized (LOCK) {
            Zone zone = ZONES.get(config.name);
            File file = new File(path + ".db");
            if (zone == null) {
                if (!allowCreate && !(config.persistent && file.exists())) {
                    throw new AGConnectCloudDBException("The CloudDBZone " + config.name + " does not exist.",
                            CODE_INVALID_STATE);
                }
                zone = new Zone();
                zone.name = config.name;
                zone.file = config.persistent ? file : null;
            } else if (zone.handle != 0) {
                throw new AGConnectCloudDBException("The CloudDBZone " + config.name + " is already open.",
                        CODE_INVALID_STATE);
            }
            checkZoneKey(zone, config);
            zone.region = region;
            zone.sync = config.sync;
            zone.access = config.access;
            zone.persistent = config.persistent;
            zone.capacity = config.capacity;
            if (zone.db == null) {
                if (zone.file != null) {
                    zone.file.getParentFile().mkdirs();
                    zone.db = SQLiteDatabase.openOrCreateDatabase(zone.file, null);
                } else {
                    zone.db = SQLiteDatabase.create(null);
                }
            }
            for (Schema schema : TYPES.values()) {
                createTable(zone, schema);
            }
            ZONES.put(zone.name, zone);
            zone.handle = put(zone);
            writeField(target, "mNativeNSHandle", zone.handle);
            writeField(target, "mCloudDBZoneID", zone.name);
        }
    }

    /** A cloud-synced zone needs the app's client token, read through the kept CertificateService. */
    private static void checkCloudAccess(String region) throws AGConnectCloudDBException {
        Object certificateService;
        synchronized (LOCK) {
            certificateService = CERTIFICATE_SERVICES.get(region);
        }
        if (certificateService == null) {
            throw new AGConnectCloudDBException("No app info for region " + region + ".", CODE_NETWORK);
        }
        Object appInfo = invoke(certificateService, "getAppInfo");
        try {
            Object userInfo = invoke(certificateService, "getUserInfo");
            Log.i(TAG, "Opening a cloud zone for user " + invoke(userInfo, "getUserId"));
        } catch (IllegalStateException e) {
            Log.w(TAG, "No user info: " + e.getCause());
        }
        String clientToken = (String) invoke(appInfo, "getClientToken");
        if (clientToken == null || clientToken.isEmpty()) {
            throw new AGConnectCloudDBException("Failed to get the client token of the app.", CODE_NETWORK);
        }
    }

    private static void checkZoneKey(Zone zone, Config config) throws AGConnectCloudDBException {
        String key = config.encrypted && config.key != null ? config.key : "";
        String reKey = config.encrypted && config.reKey != null ? config.reKey : "";
        if (!zone.key.isEmpty() && !zone.key.equals(key)) {
            throw new AGConnectCloudDBException("The key of CloudDBZone " + zone.name + " is wrong.", CODE_KEY);
        }
        zone.key = reKey.isEmpty() ? key : reKey;
    }

    static List<Object[]> configs() {
        synchronized (LOCK) {
            List<Object[]> list = new ArrayList<>();
            for (Zone zone : ZONES.values()) {
                list.add(new Object[] {zone.name, zone.sync, zone.access, zone.persistent, zone.capacity,
                    !zone.key.isEmpty()});
            }
            return list;
        }
    }

    static void close(String name) throws AGConnectCloudDBException {
        synchronized (LOCK) {
            Zone zone = ZONES.get(name);
            if (zone == null || zone.handle == 0) {
                throw new AGConnectCloudDBException("The CloudDBZone " + name + " is not open.", CODE_INVALID_STATE);
            }
            free(zone.handle);
            zone.handle = 0;
            SUBSCRIPTIONS.values().removeIf(subscription -> subscription.zone == zone);
            if (!zone.persistent) {
                zone.db.close();
                ZONES.remove(name);
            }
        }
    }

    static void delete(String name, String path) throws AGConnectCloudDBException {
        synchronized (LOCK) {
            Zone zone = ZONES.get(name);
            if (zone != null && zone.handle != 0) {
                throw new AGConnectCloudDBException("The CloudDBZone " + name + " is open; close it first.",
                        CODE_INVALID_STATE);
            }
            if (zone != null) {
                zone.db.close();
                ZONES.remove(name);
            }
            SQLiteDatabase.deleteDatabase(new File(path + ".db"));
        }
    }

    static void setNetwork(String name, boolean enabled) {
        synchronized (LOCK) {
            NETWORK_OFF.remove(name);
            if (!enabled) {
                NETWORK_OFF.add(name);
                return;
            }
            Zone zone = ZONES.get(name);
            if (zone != null) {
                ContentValues synced = new ContentValues();
                synced.put("naturalbase_syncstatus", 0);
                for (String type : TYPES.keySet()) {
                    zone.db.update(quote(type), synced, null, null);
                }
            }
        }
    }

    private static boolean isNetworkOff(Zone zone) {
        return NETWORK_OFF.contains(zone.name);
    }

    static void setUserKey(String key, String newKey, boolean checkStrength) throws AGConnectCloudDBException {
        List<AGConnectCloudDB.EventListener> listeners;
        synchronized (LOCK) {
            if (checkStrength && (isWeak(key) || !newKey.isEmpty() && isWeak(newKey))) {
                throw new AGConnectCloudDBException("The user key is too weak.", CODE_KEY);
            }
            if (userKey == null) {
                userKey = newKey.isEmpty() ? key : newKey;
                return;
            }
            if (!userKey.equals(key)) {
                throw new AGConnectCloudDBException("The user key does not match.", CODE_KEY);
            }
            if (newKey.isEmpty() || newKey.equals(userKey)) {
                return;
            }
            userKey = newKey;
            listeners = new ArrayList<>(EVENT_LISTENERS);
        }
        for (AGConnectCloudDB.EventListener listener : listeners) {
            listener.onEvent(AGConnectCloudDB.EventType.USER_KEY_CHANGED);
        }
    }

    /** A strong key has at least 8 characters and at least two of lower case, upper case, digits, others. */
    private static boolean isWeak(String key) {
        int classes = (key.matches(".*[a-z].*") ? 1 : 0) + (key.matches(".*[A-Z].*") ? 1 : 0)
                + (key.matches(".*[0-9].*") ? 1 : 0) + (key.matches(".*[^a-zA-Z0-9].*") ? 1 : 0);
        return key.length() < 8 || classes < 2;
    }

    static void addEventListener(AGConnectCloudDB.EventListener listener) {
        synchronized (LOCK) {
            EVENT_LISTENERS.add(listener);
        }
    }

    static void addKeyListener(AGConnectCloudDB.OnDataEncryptionKeyChangeListener listener) {
        synchronized (LOCK) {
            KEY_LISTENERS.add(listener);
        }
    }

    static void updateDataEncryptionKey() {
        List<AGConnectCloudDB.OnDataEncryptionKeyChangeListener> listeners;
        synchronized (LOCK) {
            listeners = new ArrayList<>(KEY_LISTENERS);
            dataKeyGeneration++;
        }
        for (AGConnectCloudDB.OnDataEncryptionKeyChangeListener listener : listeners) {
            listener.needFetchDataEncryptionKey();
        }
    }

    static Zone zone(long handle) throws AGConnectCloudDBException {
        Object zone = HANDLES.get(handle);
        if (!(zone instanceof Zone)) {
            throw new AGConnectCloudDBException("The CloudDBZone handle is invalid.", CODE_INVALID_STATE);
        }
        return (Zone) zone;
    }

    static Row takeRow(long handle) {
        Row row = get(handle, Row.class);
        free(handle);
        return row;
    }

    static int upsert(long zoneHandle, String typeName, long[] objects) throws AGConnectCloudDBException {
        List<Row> rows = new ArrayList<>();
        for (long handle : objects) {
            rows.add(takeRow(handle));
        }
        synchronized (LOCK) {
            Zone zone = zone(zoneHandle);
            Map<Subscription, Map<String, Map<String, Object>>> before = matches(zone, typeName);
            zone.db.beginTransaction();
            try {
                for (Row row : rows) {
                    writeRow(zone, row, typeName);
                }
                zone.db.setTransactionSuccessful();
            } finally {
                zone.db.endTransaction();
            }
            notifyChanges(zone, typeName, before, keys(typeName, rows), new ArrayList<>());
            return rows.size();
        }
    }

    static int delete(long zoneHandle, String typeName, long[] objects) throws AGConnectCloudDBException {
        List<Row> rows = new ArrayList<>();
        for (long handle : objects) {
            rows.add(takeRow(handle));
        }
        synchronized (LOCK) {
            Zone zone = zone(zoneHandle);
            Map<Subscription, Map<String, Map<String, Object>>> before = matches(zone, typeName);
            int count = 0;
            for (Row row : rows) {
                count += deleteRow(zone, row, typeName);
            }
            notifyChanges(zone, typeName, before, new ArrayList<>(), keys(typeName, rows));
            return count;
        }
    }

    /** Checks the read objects' versions, then applies every write at once; false lets the caller retry. */
    static boolean runTransaction(long zoneHandle, long[] verify,
            List<AbstractMap.SimpleEntry<Integer, long[]>> operations) throws AGConnectCloudDBException {
        List<Row> verifyRows = new ArrayList<>();
        for (long handle : verify) {
            verifyRows.add(takeRow(handle));
        }
        synchronized (LOCK) {
            Zone zone = zone(zoneHandle);
            for (Row row : verifyRows) {
                Map<String, Object> stored = find(zone, row);
                if (stored == null || ((Number) stored.get("naturalbase_version")).longValue() != row.version) {
                    return false;
                }
            }
            Map<String, Map<Subscription, Map<String, Map<String, Object>>>> before = new HashMap<>();
            Map<String, List<String>> upserted = new HashMap<>();
            Map<String, List<String>> deleted = new HashMap<>();
            zone.db.beginTransaction();
            try {
                for (AbstractMap.SimpleEntry<Integer, long[]> operation : operations) {
                    for (long handle : operation.getValue()) {
                        Row row = get(handle, Row.class);
                        if (!before.containsKey(row.typeName)) {
                            before.put(row.typeName, matches(zone, row.typeName));
                        }
                        if (operation.getKey() == Transaction.OperationType.UPSERT.getValue()) {
                            writeRow(zone, row, row.typeName);
                            upserted.computeIfAbsent(row.typeName, type -> new ArrayList<>()).add(key(row));
                        } else {
                            deleteRow(zone, row, row.typeName);
                            deleted.computeIfAbsent(row.typeName, type -> new ArrayList<>()).add(key(row));
                        }
                    }
                }
                zone.db.setTransactionSuccessful();
            } finally {
                zone.db.endTransaction();
            }
            for (Map.Entry<String, Map<Subscription, Map<String, Map<String, Object>>>> entry : before.entrySet()) {
                notifyChanges(zone, entry.getKey(), entry.getValue(),
                        upserted.getOrDefault(entry.getKey(), new ArrayList<>()),
                        deleted.getOrDefault(entry.getKey(), new ArrayList<>()));
            }
            return true;
        }
    }

    private static Schema schema(String typeName) throws AGConnectCloudDBException {
        Schema schema = TYPES.get(typeName);
        if (schema == null) {
            throw new AGConnectCloudDBException("The object type " + typeName + " does not exist.",
                    CODE_INVALID_OBJECT);
        }
        return schema;
    }

    private static void writeRow(Zone zone, Row row, String typeName) throws AGConnectCloudDBException {
        Schema schema = schema(typeName);
        Map<String, Object> stored = find(zone, row);
        ContentValues values = new ContentValues();
        for (Column column : schema.columns) {
            if (column.name.startsWith("naturalbase_") || "rowid".equals(column.name)) {
                continue;
            }
            Object value = row.values.get(column.name);
            if (value == null) {
                value = column.defaultValue;
            }
            if (value == null && (column.notNull || column.primaryKey)) {
                throw new AGConnectCloudDBException("The field " + column.name + " of " + typeName
                        + " must not be null.", CODE_INVALID_OBJECT);
            }
            putValue(values, column.name, value);
        }
        long version = stored == null ? 0 : ((Number) stored.get("naturalbase_version")).longValue();
        values.put("naturalbase_version", version + 1);
        values.put("naturalbase_syncstatus", zone.isCloudCache() && isNetworkOff(zone) ? 1 : 0);
        zone.db.insertWithOnConflict(quote(typeName), null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static int deleteRow(Zone zone, Row row, String typeName) throws AGConnectCloudDBException {
        List<Object> args = new ArrayList<>();
        String where = keyCondition(schema(typeName), row, args);
        try (SQLiteStatement statement = zone.db.compileStatement("DELETE FROM " + quote(typeName) + " WHERE " + where)) {
            bind(statement, args);
            return statement.executeUpdateDelete();
        }
    }

    private static Map<String, Object> find(Zone zone, Row row) throws AGConnectCloudDBException {
        List<Object> args = new ArrayList<>();
        String where = keyCondition(schema(row.typeName), row, args);
        List<Map<String, Object>> rows = select(zone, "SELECT * FROM " + quote(row.typeName) + " WHERE " + where, args);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static String keyCondition(Schema schema, Row row, List<Object> args) throws AGConnectCloudDBException {
        StringBuilder where = new StringBuilder("1");
        for (Column column : schema.columns) {
            if (column.primaryKey) {
                Object value = row.values.get(column.name);
                if (value == null) {
                    throw new AGConnectCloudDBException("The primary key " + column.name + " must not be null.",
                            CODE_INVALID_OBJECT);
                }
                where.append(" and ").append(quote(column.name)).append(" = ?");
                args.add(value);
            }
        }
        return where.toString();
    }

    private static String key(Row row) {
        Schema schema = TYPES.get(row.typeName);
        StringBuilder key = new StringBuilder();
        for (Column column : schema.columns) {
            if (column.primaryKey) {
                key.append(String.valueOf(sqlValue(row.values.get(column.name)))).append('\u0001');
            }
        }
        return key.toString();
    }

    private static String key(Schema schema, Map<String, Object> stored) {
        StringBuilder key = new StringBuilder();
        for (Column column : schema.columns) {
            if (column.primaryKey) {
                key.append(String.valueOf(stored.get(column.name))).append('\u0001');
            }
        }
        return key.toString();
    }

    private static List<String> keys(String typeName, List<Row> rows) {
        List<String> keys = new ArrayList<>();
        for (Row row : rows) {
            keys.add(key(row));
        }
        return keys;
    }

    private static void createTable(Zone zone, Schema schema) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(schema.typeName)).append(" (");
        StringBuilder keys = new StringBuilder();
        for (Column column : schema.columns) {
            if ("rowid".equals(column.name)) {
                continue;
            }
            sql.append(quote(column.name)).append(' ').append(sqlType(column.type)).append(", ");
            if (column.primaryKey) {
                keys.append(keys.length() == 0 ? "" : ", ").append(quote(column.name));
            }
        }
        sql.append("PRIMARY KEY (").append(keys).append("))");
        zone.db.execSQL(sql.toString());
    }

    private static String sqlType(int type) {
        switch (type) {
            case 6:
            case 7:
                return "REAL";
            case 8:
                return "BLOB";
            case 9:
            case 11:
                return "TEXT";
            default:
                return "INTEGER";
        }
    }

    private static Object sqlValue(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value instanceof Byte || value instanceof Short || value instanceof Integer) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Text) {
            return ((Text) value).get();
        }
        return value;
    }

    private static void putValue(ContentValues values, String column, Object value) {
        Object sql = sqlValue(value);
        if (sql == null) {
            values.putNull(column);
        } else if (sql instanceof Long) {
            values.put(column, (Long) sql);
        } else if (sql instanceof Double) {
            values.put(column, (Double) sql);
        } else if (sql instanceof byte[]) {
            values.put(column, (byte[]) sql);
        } else {
            values.put(column, String.valueOf(sql));
        }
    }

    static String quote(String name) {
        return '"' + name.replace("\"", "\"\"") + '"';
    }

    /** The SELECT that a fetch stands for: its WHERE text, order, limit and offset. */
    private static String selectSql(Fetch fetch, String extraCondition) {
        String where = fetch.where == null ? "" : fetch.where.trim();
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(fetch.entity)).append(" WHERE (");
        if (where.isEmpty()) {
            sql.append('1');
        } else if (where.toLowerCase().startsWith("and ") || where.toLowerCase().startsWith("or ")) {
            sql.append(where.toLowerCase().startsWith("and ") ? "1 " : "0 ").append(where);
        } else {
            sql.append(where);
        }
        sql.append(')').append(extraCondition);
        if (fetch.order != null) {
            sql.append(' ').append(fetch.order);
        }
        if (fetch.limit != null && !fetch.limit.isEmpty()) {
            sql.append(' ').append(fetch.limit);
        } else if (fetch.offset != null && !fetch.offset.isEmpty()) {
            sql.append(" limit -1");
        }
        if (fetch.offset != null) {
            sql.append(' ').append(fetch.offset);
        }
        return sql.toString();
    }

    private static List<Map<String, Object>> select(Zone zone, String sql, List<Object> args) {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (Cursor cursor = zone.db.rawQueryWithFactory((db, driver, table, query) -> {
            bind(query, args);
            return new SQLiteCursor(driver, table, query);
        }, sql, null, null)) {
            while (cursor.moveToNext()) {
                Map<String, Object> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), readValue(cursor, i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    private static void bind(SQLiteProgram query, List<Object> args) {
        for (int i = 0; i < args.size(); i++) {
            Object arg = sqlValue(args.get(i));
            if (arg == null) {
                query.bindNull(i + 1);
            } else if (arg instanceof Long) {
                query.bindLong(i + 1, (Long) arg);
            } else if (arg instanceof Double) {
                query.bindDouble(i + 1, (Double) arg);
            } else if (arg instanceof byte[]) {
                query.bindBlob(i + 1, (byte[]) arg);
            } else {
                query.bindString(i + 1, String.valueOf(arg));
            }
        }
    }

    private static Object readValue(Cursor cursor, int index) {
        switch (cursor.getType(index)) {
            case Cursor.FIELD_TYPE_INTEGER:
                return cursor.getLong(index);
            case Cursor.FIELD_TYPE_FLOAT:
                return cursor.getDouble(index);
            case Cursor.FIELD_TYPE_STRING:
                return cursor.getString(index);
            case Cursor.FIELD_TYPE_BLOB:
                return cursor.getBlob(index);
            default:
                return null;
        }
    }

    /** Runs a query for a result list; policy 1 is local only, 2 cloud only, 3 both. */
    static boolean[] query(long zoneHandle, Fetch fetch, int policy, Rows target, boolean unsyncedOnly)
            throws AGConnectCloudDBException {
        synchronized (LOCK) {
            Zone zone = zone(zoneHandle);
            schema(fetch.entity);
            if (policy == CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY.getIndex()
                    && (!zone.isCloudCache() || isNetworkOff(zone))) {
                throw new AGConnectCloudDBException("The cloud of CloudDBZone " + zone.name + " can't be reached.",
                        CODE_NETWORK);
            }
            List<Map<String, Object>> rows = select(zone,
                    selectSql(fetch, unsyncedOnly ? " and naturalbase_syncstatus = 1" : ""), fetch.args);
            boolean pending = false;
            for (Map<String, Object> row : rows) {
                pending |= ((Number) row.get("naturalbase_syncstatus")).intValue() == 1;
            }
            target.rows.addAll(rows);
            return new boolean[] {policy != CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_LOCAL_ONLY.getIndex()
                    && zone.isCloudCache() && !isNetworkOff(zone), pending};
        }
    }

    /** Computes an aggregate (0 AVG, 1 SUM, 2 MAX, 3 MIN, 4 COUNT) of a column over the query's rows. */
    static Number aggregate(long zoneHandle, Fetch fetch, String column, int policy, int type)
            throws AGConnectCloudDBException {
        synchronized (LOCK) {
            Zone zone = zone(zoneHandle);
            Schema schema = schema(fetch.entity);
            if (policy == CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY.getIndex()
                    && (!zone.isCloudCache() || isNetworkOff(zone))) {
                throw new AGConnectCloudDBException("The cloud of CloudDBZone " + zone.name + " can't be reached.",
                        CODE_NETWORK);
            }
            Column target = null;
            for (Column candidate : schema.columns) {
                if (candidate.name.equals(column)) {
                    target = candidate;
                }
            }
            if (target == null) {
                throw new AGConnectCloudDBException("The field " + column + " does not exist.", CODE_INVALID_OBJECT);
            }
            String[] functions = {"AVG", "SUM", "MAX", "MIN", "COUNT"};
            String sql = "SELECT " + functions[type] + "(" + quote(column) + ") AS result FROM ("
                    + selectSql(fetch, "") + ")";
            Object result = select(zone, sql, fetch.args).get(0).get("result");
            if (type == 4) {
                return ((Number) result).longValue();
            }
            if (result == null) {
                return null;
            }
            Number number = (Number) result;
            if (type == 0 || target.type == 6 || target.type == 7) {
                return type == 2 || type == 3 ? (Number) toFieldType(number, target.type) : number.doubleValue();
            }
            return type == 1 ? number.longValue() : (Number) toFieldType(number, target.type);
        }
    }

    private static Object toFieldType(Number number, int type) {
        switch (type) {
            case 2:
                return number.byteValue();
            case 3:
                return number.shortValue();
            case 4:
                return number.intValue();
            case 6:
                return number.floatValue();
            case 7:
                return number.doubleValue();
            default:
                return number.longValue();
        }
    }

    static String subscribe(long zoneHandle, Fetch fetch, OnSnapshotListener<?> listener)
            throws AGConnectCloudDBException {
        synchronized (LOCK) {
            Subscription subscription = new Subscription();
            subscription.zone = zone(zoneHandle);
            subscription.fetch = fetch;
            subscription.listener = listener;
            String id = "subscription-" + NEXT_HANDLE.getAndIncrement();
            SUBSCRIPTIONS.put(id, subscription);
            Map<String, Map<String, Object>> now = matches(subscription);
            deliver(subscription, now, new ArrayList<>(), new ArrayList<>());
            return id;
        }
    }

    static void unsubscribe(String id) {
        synchronized (LOCK) {
            SUBSCRIPTIONS.remove(id);
        }
    }

    private static Map<Subscription, Map<String, Map<String, Object>>> matches(Zone zone, String typeName) {
        Map<Subscription, Map<String, Map<String, Object>>> result = new HashMap<>();
        for (Subscription subscription : SUBSCRIPTIONS.values()) {
            if (subscription.zone == zone && subscription.fetch.entity.equals(typeName)) {
                result.put(subscription, matches(subscription));
            }
        }
        return result;
    }

    private static Map<String, Map<String, Object>> matches(Subscription subscription) {
        Schema schema = TYPES.get(subscription.fetch.entity);
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        for (Map<String, Object> row : select(subscription.zone, selectSql(subscription.fetch, ""),
                subscription.fetch.args)) {
            result.put(key(schema, row), row);
        }
        return result;
    }

    private static void notifyChanges(Zone zone, String typeName,
            Map<Subscription, Map<String, Map<String, Object>>> before, List<String> upserted, List<String> deleted) {
        for (Map.Entry<Subscription, Map<String, Map<String, Object>>> entry : before.entrySet()) {
            Map<String, Map<String, Object>> now = matches(entry.getKey());
            List<Map<String, Object>> upsertedRows = new ArrayList<>();
            List<Map<String, Object>> deletedRows = new ArrayList<>();
            for (String key : upserted) {
                if (now.containsKey(key)) {
                    upsertedRows.add(now.get(key));
                } else if (entry.getValue().containsKey(key)) {
                    deletedRows.add(entry.getValue().get(key));
                }
            }
            for (String key : deleted) {
                if (entry.getValue().containsKey(key) && !now.containsKey(key)) {
                    deletedRows.add(entry.getValue().get(key));
                }
            }
            if (!upsertedRows.isEmpty() || !deletedRows.isEmpty()) {
                deliver(entry.getKey(), now, upsertedRows, deletedRows);
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(Subscription subscription, Map<String, Map<String, Object>> now,
            List<Map<String, Object>> upserted, List<Map<String, Object>> deleted) {
        Snapshot snapshot = new Snapshot();
        CloudDBZoneSnapshot result = new CloudDBZoneSnapshot();
        boolean pending = false;
        for (Map<String, Object> row : now.values()) {
            pending |= ((Number) row.get("naturalbase_syncstatus")).intValue() == 1;
        }
        result.setHasPendingWrites(pending);
        result.setIsFromCloud(!isNetworkOff(subscription.zone));
        result.setSnapshotObjects(newList(subscription, new ArrayList<>(now.values()), snapshot));
        writeField(result, "upsertedObjects", newList(subscription, upserted, snapshot));
        writeField(result, "deletedObjects", newList(subscription, deleted, snapshot));
        writeField(result, "nativeHandle", put(snapshot));
        OnSnapshotListener listener = subscription.listener;
        DELIVERY.execute(() -> {
            synchronized (LOCK) {
                if (!SUBSCRIPTIONS.containsValue(subscription)) {
                    return;
                }
            }
            listener.onSnapshot(result, null);
        });
    }

    private static CloudDBZoneObjectList<?> newList(Subscription subscription, List<Map<String, Object>> rows,
            Snapshot snapshot) {
        Rows list = new Rows(subscription.fetch.className);
        list.rows.addAll(rows);
        long handle = put(list);
        snapshot.lists.add(handle);
        try {
            Constructor<?> constructor = CloudDBZoneObjectList.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            CloudDBZoneObjectList<?> objectList = (CloudDBZoneObjectList<?>) constructor.newInstance();
            writeField(objectList, "mRegionName", subscription.zone.region);
            objectList.setNativeHandle(handle);
            return objectList;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void releaseSnapshot(long handle) {
        Object snapshot = HANDLES.remove(handle);
        if (snapshot instanceof Snapshot) {
            for (long list : ((Snapshot) snapshot).lists) {
                free(list);
            }
        }
    }

    static long serverTime(long zoneHandle) throws AGConnectCloudDBException {
        Zone zone = zone(zoneHandle);
        if (!zone.isCloudCache() || isNetworkOff(zone)) {
            throw new AGConnectCloudDBException("The cloud of CloudDBZone " + zone.name + " can't be reached.",
                    CODE_NETWORK);
        }
        return System.currentTimeMillis();
    }

    /** Builds the object at an index of a result list, as the list's model class. */
    static CloudDBZoneObject materialise(Rows list, int index) throws AGConnectCloudDBException {
        if (index < 0 || index >= list.rows.size()) {
            return null;
        }
        Map<String, Object> row = list.rows.get(index);
        try {
            Class<?> type = loadClass(list.className);
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            CloudDBZoneObject object = (CloudDBZoneObject) constructor.newInstance();
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                FieldMapping mapping = field.getAnnotation(FieldMapping.class);
                Object value = row.get(mapping == null ? field.getName() : mapping.value());
                field.setAccessible(true);
                field.set(object, fromSql(value, field.getType()));
            }
            object.setObjectVersion(((Number) row.get("naturalbase_version")).longValue());
            return object;
        } catch (ReflectiveOperationException e) {
            throw new AGConnectCloudDBException("Can't build an object of " + list.className + ": " + e,
                    CODE_INVALID_OBJECT);
        }
    }

    private static Class<?> loadClass(String name) throws ClassNotFoundException {
        ClassLoader loader = CloudDbEngine.class.getClassLoader();
        try {
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException e) {
            int dot = name.lastIndexOf('.');
            if (dot < 0) {
                throw e;
            }
            return loadClass(name.substring(0, dot) + '$' + name.substring(dot + 1));
        }
    }

    private static Object fromSql(Object value, Class<?> type) {
        if (value == null) {
            return null;
        }
        if (type == Boolean.class) {
            return ((Number) value).longValue() != 0;
        } else if (type == Byte.class) {
            return ((Number) value).byteValue();
        } else if (type == Short.class) {
            return ((Number) value).shortValue();
        } else if (type == Integer.class) {
            return ((Number) value).intValue();
        } else if (type == Long.class) {
            return ((Number) value).longValue();
        } else if (type == Float.class) {
            return ((Number) value).floatValue();
        } else if (type == Double.class) {
            return ((Number) value).doubleValue();
        } else if (type == Date.class) {
            return new Date(((Number) value).longValue());
        } else if (type == Text.class) {
            return new Text(String.valueOf(value));
        } else if (type == String.class) {
            return String.valueOf(value);
        }
        return value;
    }

    static Object readField(Object target, String name) {
        try {
            Field field = findField(target.getClass(), name);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void writeField(Object target, String name, Object value) {
        try {
            findField(target.getClass(), name).set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            try {
                Field field = current.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static Object invoke(Object target, String name) {
        try {
            Method method = target.getClass().getDeclaredMethod(name);
            method.setAccessible(true);
            return method.invoke(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
