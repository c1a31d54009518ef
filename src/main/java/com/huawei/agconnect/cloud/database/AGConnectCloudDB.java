package com.huawei.agconnect.cloud.database;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.agconnect.AGCRoutePolicy;
import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;

import tasks.AsyncExecutor;
import tasks.ResultTask;

import java.io.File;
import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * AGConnectCloudDB is the entry point of the cloud database SDK: it initializes the SDK, creates object types,
 * opens, closes and deletes CloudDBZones, switches their network access and manages user keys.
 *
 * @see #openCloudDBZone(CloudDBZoneConfig, boolean)
 * @see #createObjectType(ObjectTypeInfo)
 * @see #closeCloudDBZone(CloudDBZone)
 */
public class AGConnectCloudDB {
    /**
     * Event type class.
     */
    public static enum EventType {
        /**
         * Event type where the userkey is replaced.
         */
        USER_KEY_CHANGED
    }

    /**
     * The interface On data encryption key change listener.
     *
     * @see #addDataEncryptionKeyListener(OnDataEncryptionKeyChangeListener)
     * @see #updateDataEncryptionKey()
     */
    public interface OnDataEncryptionKeyChangeListener {
        /**
         * Tells whether the data encryption key needs to be fetched.
         *
         * @return true if the key needs to be fetched
         */
        boolean needFetchDataEncryptionKey();
    }

    /**
     * The interface Event listener.
     *
     * @see #addEventListener(EventListener)
     */
    public static interface EventListener {
        /**
         * Listen for the events of AGConnectCloudDB.
         *
         * @param event {@link EventType}
         */
        void onEvent(EventType event);
    }

    /**
     * Volatile because createObjectType may run on a different thread from the one opening zones.
     */
    private volatile boolean isCreateObjectTypeSuccess;

    private volatile String mRegionName;

    private final AGCRoutePolicy routePolicy;

    private static final String LIBRARY_NATURALBASE_CLOUD = "naturalbase_cloud_jni";

    private static final int CURRENT_FORMAT_VERSION = 2;

    private static final Object LOCK = new Object();

    /**
     * One AGConnectCloudDB per route policy; instances sharing a policy share the object.
     */
    private static final Map<AGCRoutePolicy, AGConnectCloudDB> CLOUDDB_MAP = new ConcurrentHashMap<>();

    private static final String TAG = "AGConnectCloudDB";

    private static String sDatabasePath;

    static {
        // Load failures are only logged; native calls made later fail then with
        // UnsatisfiedLinkError.
        try {
            System.loadLibrary(LIBRARY_NATURALBASE_CLOUD);
        } catch (Throwable throwable) {
            Log.e(TAG, "Load jni library failed for: " + throwable.getMessage());
        }
    }

    private static void checkDatabasePath() {
        // Set only by initialize, which must run before getInstance.
        if (sDatabasePath == null || sDatabasePath.isEmpty()) {
            throw new IllegalStateException("Should call initialize first.");
        }
    }

    private static String getDatabasePath(Context context) {
        try {
            return context.getDatabasePath("privatedefault").getCanonicalPath();
        } catch (IOException e) {
            Log.e(TAG, "getDatabasePath: get database canonical path failed.");
            throw new IllegalStateException("Failed to get database path.");
        }
    }

    @Deprecated
    public static AGConnectCloudDB getInstance() {
        AGConnectInstance instance = AGConnectInstance.getInstance();
        return getInstance(instance, AGConnectAuth.getInstance());
    }

    /**
     * Gets the AGConnectCloudDB of the route policy of the given instance, creating it on first use.
     *
     * @param instance the AGConnect instance
     * @param auth the auth service
     * @return the AGConnectCloudDB
     */
    public static AGConnectCloudDB getInstance(AGConnectInstance instance, AGConnectAuth auth) {
        checkDatabasePath();
        if (instance == null) {
            throw new IllegalArgumentException("AGConnectInstance should not be null.");
        }
        AGConnectInstance defaultInstance = AGConnectInstance.getInstance();
        // The default instance's route name is passed to native code as the default region, so it
        // must be known.
        if (defaultInstance == null || defaultInstance.getOptions() == null
                || defaultInstance.getOptions().getRoutePolicy() == AGCRoutePolicy.UNKNOWN) {
            throw new IllegalStateException("Failed to get default region info.");
        }
        // The lock makes the native initialization and the map insert happen once per policy.
        synchronized (LOCK) {
            AGCRoutePolicy routePolicy = instance.getOptions().getRoutePolicy();
            AGConnectCloudDB cloudDB = CLOUDDB_MAP.get(routePolicy);
            if (cloudDB == null) {
                nativeGetInstance(new CertificateService(instance, auth), "1.9.1.301",
                        Normalizer.normalize(sDatabasePath + File.separator, Normalizer.Form.NFKC),
                        routePolicy.getRouteName(), defaultInstance.getOptions().getRoutePolicy().getRouteName());
                cloudDB = new AGConnectCloudDB(routePolicy, routePolicy.getRouteName());
                CLOUDDB_MAP.put(routePolicy, cloudDB);
            }
            return cloudDB;
        }
    }

    private static String getRegionPath(AGCRoutePolicy routePolicy) {
        // UNKNOWN maps to no subdirectory; otherwise, for example, a route name "CN" gives "/cn".
        return AGCRoutePolicy.UNKNOWN.equals(routePolicy) ? "" :
                File.separator + routePolicy.getRouteName().toLowerCase(Locale.ENGLISH);
    }

    public static void initialize(@NonNull Context context) {
        QueryUtils.requireNonNull(context, "Context must not be null.");
        String filePath = AGConnectCloudDB.getDatabasePath(context);
        // keep the directory that contains the database file
        sDatabasePath = filePath.substring(0, filePath.lastIndexOf(File.separator));
    }


    /**
     * Create an object. You must set up the tables and data fields of a cloud database before designing
     * the application.
     * You can define an object type in the AGConnect console.
     *
     * @param objectTypeInfo {@link ObjectTypeInfo}'s instance
     * @throws AGConnectCloudDBException Creating the object type failed.
     * @throws IllegalArgumentException The object type list is null, or the name of the object type is duplicate,
     *                                  or the version number of the object type is less than 1, or the format
     *                                  version is not supported.
     * @see #deleteCloudDBZone(String)
     */
    public void createObjectType(@NonNull ObjectTypeInfo objectTypeInfo) throws AGConnectCloudDBException {
        QueryUtils.requireNonNull(objectTypeInfo, "The object type info must not be null.");
        List<Class<?>> classList = objectTypeInfo.getObjectTypes();
        if (classList == null) {
            throw new IllegalArgumentException("The object type list must not be null.");
        }

        long version = objectTypeInfo.getObjectTypeVersion();
        // Version 0 and negative versions are rejected.
        if (version <= 0) {
            throw new IllegalArgumentException("The version of object type should be greater than 0.");
        }

        int formatVersion = objectTypeInfo.getFormatVersion();
        if (formatVersion != CURRENT_FORMAT_VERSION) {
            String errorMsg = String.format(Locale.ENGLISH,
                    "The format version of input object types is %d, but current supported version is %d.",
                    formatVersion, CURRENT_FORMAT_VERSION);
            throw new IllegalArgumentException(errorMsg);
        }

        int num = classList.size();
        long[] objectTypeList = new long[num];
        // Names are lower-cased before the duplicate check, so "Book" and "book" collide.
        Set<String> tableNameSet = new HashSet<String>(HashSetFactory.createHashSet(num));
        for (int i = 0; i < num; i++) {
            Class<? extends CloudDBZoneObject> aClass = (Class<? extends CloudDBZoneObject>) classList.get(i);
            if (aClass == null) {
                throw new IllegalArgumentException("The class of table to be created is null.");
            }
            if (!tableNameSet.add(CloudDBAnnotationUtil.getObjectTypeName(aClass).toLowerCase(Locale.ENGLISH))) {
                throw new IllegalArgumentException("There are the same object type name in list.");
            }
            CloudDBZoneObjectSchema objectSchema = CloudDBZoneObjectSchema.build(aClass);
            // Array positions follow the order of the input class list.
            objectTypeList[i] = objectSchema.getSchemaPtr();
        }
        nativeCreateObjectType(objectTypeList, version);
        // Set only after the native call returns without throwing.
        isCreateObjectTypeSuccess = true;
    }

    /**
     * Close a CloudDBZone.
     *
     * @param cloudDBZone {@link CloudDBZone}'s instance
     * @throws AGConnectCloudDBException Closing the CloudDBZone failed.
     */
    public void closeCloudDBZone(@Nullable CloudDBZone cloudDBZone) throws AGConnectCloudDBException {
        if (cloudDBZone == null) {
            Log.w(TAG, "closeCloudDBZone: the zone to be closed is null.");
            return;
        }
        String id = cloudDBZone.getID();
        // An empty ID marks a zone already released, so closing twice is a no-op.
        if (QueryUtils.isEmpty(id)) {
            Log.w(TAG, "closeCloudDBZone: zone may have been closed.");
            return;
        }
        // Subscriptions must be removed before closing, or the close is refused.
        if (cloudDBZone.hasSnapshot()) {
            throw new IllegalStateException("There is registered subscriber, please remove it first.");
        }
        nativeCloseNaturalStore(id);
        // Java-side resources are released only after the native close succeeds.
        cloudDBZone.releaseNSResources();
    }

    /**
     * Delete the CloudDBZone with the specified name together with its local files.
     *
     * @param cloudDBZoneName database name that you want to delete
     * @throws AGConnectCloudDBException Deleting the CloudDBZone failed.
     */
    public void deleteCloudDBZone(@Nullable String cloudDBZoneName) throws AGConnectCloudDBException {
        if (QueryUtils.isEmpty(cloudDBZoneName)) {
            Log.w(TAG, "deleteCloudDBZone: invalid zone name.");
            return;
        }
        // The path is built the same way as in innerOpenCloudDBZone, so the deletion targets the
        // files that opening used.
        nativeDeleteNaturalStore(cloudDBZoneName,
                Normalizer.normalize(sDatabasePath + getRegionPath(routePolicy) + File.separator + cloudDBZoneName,
                Normalizer.Form.NFKC));
    }

    /**
     * Disable the networks for a CloudDBZone.
     *
     * @param cloudDBZoneName {@link CloudDBZone}'s name
     * @throws IllegalArgumentException The CloudDBZone name is null or empty.
     * @see #enableNetwork(String)
     */
    public void disableNetwork(@NonNull String cloudDBZoneName) {
        if (QueryUtils.isEmpty(cloudDBZoneName)) {
            Log.e(TAG, "disableNetwork: the CloudDBZone name is null or empty!");
            throw new IllegalArgumentException("Input CloudDBZone name is invalid.");
        }
        nativeDisableNetwork(cloudDBZoneName);
        Log.i(TAG, "disableNetwork: disable network success!");
    }

    /**
     * Enable the networks for a CloudDBZone.
     *
     * @param cloudDBZoneName {@link CloudDBZone}'s name
     * @throws IllegalArgumentException The CloudDBZone name is null or empty.
     * @see #disableNetwork(String)
     */
    public void enableNetwork(@NonNull String cloudDBZoneName) {
        if (QueryUtils.isEmpty(cloudDBZoneName)) {
            Log.e(TAG, "enableNetwork: the CloudDBZone name is null or empty.");
            throw new IllegalArgumentException("Input CloudDBZone name is invalid.");
        }
        nativeEnableNetwork(cloudDBZoneName);
        Log.i(TAG, "enableNetwork: enable network success!");
    }

    /**
     * Obtain a list of all CloudDBZone configurations in the local cache.
     *
     * @return Collection {@link CloudDBZoneConfig}
     * @throws AGConnectCloudDBException Get cloudDBZone configuration failed
     */
    public List<CloudDBZoneConfig> getCloudDBZoneConfigs() throws AGConnectCloudDBException {
        List<CloudDBZoneConfig> list = new ArrayList<>();
        nativeGetNaturalStoreConfigs(list);
        return list;
    }

    /**
     * Open a CloudDBZone, obtain a CloudDBZone instance, and return it to your application.
     * <p>
     * Local only mode requires persistence to be enabled in the config, and the object types must have been
     * created before.
     * </p>
     *
     * @param cloudDBZoneConfig {@link CloudDBZoneConfig}对象
     * @param isAllowToCreate allow to create when the zone does not exist
     * @return the {@link CloudDBZone}
     * @throws AGConnectCloudDBException CloudDBZone instance creation error
     * @see  CloudDBZoneConfig.CloudDBZoneSyncProperty#CLOUDDBZONE_LOCAL_ONLY
     * @see #createObjectType(ObjectTypeInfo)
     */
    @Deprecated
    public CloudDBZone openCloudDBZone(@NonNull final CloudDBZoneConfig cloudDBZoneConfig,
                                       boolean isAllowToCreate
    ) throws AGConnectCloudDBException {
        return innerOpenCloudDBZone(cloudDBZoneConfig, isAllowToCreate, false);
    }

    /**
     * Open a CloudDBZone asynchronously.
     * <p>
     * Local only mode requires persistence to be enabled in the config, and the object types must have been
     * created before.
     * </p>
     *
     * @param cloudDBZoneConfig {@link CloudDBZoneConfig}对象
     * @param isAllowToCreate allow to create when the zone does not exist
     * @return a task that yields the opened {@link CloudDBZone}
     * @see  CloudDBZoneConfig.CloudDBZoneSyncProperty#CLOUDDBZONE_LOCAL_ONLY
     * @see #createObjectType(ObjectTypeInfo)
     */
    public ResultTask openCloudDBZone2(@NonNull final CloudDBZoneConfig cloudDBZoneConfig,
                                       final boolean isAllowToCreate){
        return AsyncExecutor.runAsync(new Callable<CloudDBZone>() {
            @Override
            public CloudDBZone call() throws Exception {
                return innerOpenCloudDBZone(cloudDBZoneConfig, isAllowToCreate, true);
            }
        });
    }

    private CloudDBZone innerOpenCloudDBZone(@NonNull final CloudDBZoneConfig cloudDBZoneConfig,
                                             boolean isAllowToCreate, boolean isAsync) throws AGConnectCloudDBException{
        QueryUtils.requireNonNull(cloudDBZoneConfig, "Config must not be null.");
        // A local-only zone with nothing persisted would hold no data, so that combination is
        // rejected.
        if (!cloudDBZoneConfig.getPersistenceEnabled() && cloudDBZoneConfig.getSyncProperty() ==
                CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_LOCAL_ONLY) {
            throw new IllegalArgumentException("Local only mode must be with persistence enabled.");
        }
        // Object types must have been created successfully on this instance first.
        if (!this.isCreateObjectTypeSuccess) {
            throw new IllegalStateException("Failed to open the CloudDBZone because the object type has not "
                    + "been created.");
        }

        CloudDBZone cloudDBZone = new CloudDBZone(this.mRegionName, cloudDBZoneConfig);
        Log.d(TAG, "innerOpenCloudDBZone: start open the CloudDBZone.");
        // NFKC normalization gives the same path string for equivalent Unicode forms of the zone
        // name.
        String databasePath = Normalizer.normalize(sDatabasePath + getRegionPath(routePolicy)
                        + File.separator + cloudDBZoneConfig.getCloudDBZoneName(),
                Normalizer.Form.NFKC);
        try {
            nativeOpenNaturalStore(isAllowToCreate, cloudDBZoneConfig.generateCloudDBZoneConfig(), cloudDBZone,
                    databasePath, isAsync);
        } finally {
            // The native config is destroyed even when opening fails, so the config object cannot
            // be reused afterwards.
            cloudDBZoneConfig.destroy();
        }
        return cloudDBZone;
    }

    /**
     * Set the userKey.
     * Deprecated: Use {@link #setUserKey(String, String, boolean)} instead.
     *
     * @param userKey Original userKey
     * @param userReKey New userKey; null is passed on as an empty string.
     * @return a task that completes when the userKey is set
     * @see #addEventListener(EventListener)
     */
    @Deprecated
    public ResultTask setUserKey(String userKey, String userReKey) {
        return setUserKey(userKey, userReKey, false);
    }

    /**
     * Register an event monitoring class to monitor the events of AGConnectCloudDB class.
     *
     * @param eventListener {@link EventListener} object
     * @see #setUserKey(String, String, boolean)
     */
    public void addEventListener(EventListener eventListener) {
        QueryUtils.requireNonNull(eventListener, "EventListener must not be null.");
        nativeAddEventListener(eventListener);
    }

    /**
     * Update the data encryption key asynchronously.
     *
     * @return a task that completes when the key is updated
     */
    public ResultTask updateDataEncryptionKey() {
        return AsyncExecutor.runAsync(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                nativeUpdateDataEncryptionKey();
                return true;
            }
        });
    }

    /**
     * Register a listener of data encryption key change.
     *
     * @param listener {@link OnDataEncryptionKeyChangeListener} object
     * @see #updateDataEncryptionKey()
     */
    public void addDataEncryptionKeyListener(OnDataEncryptionKeyChangeListener listener) {
        QueryUtils.requireNonNull(listener, "DataEncryptionKeyListener must not be null.");
        nativeAddDataEncryptionKeyListener(listener);
    }

    private AGConnectCloudDB(AGCRoutePolicy routePolicy, String region) {
        // mRegionName is immediately overwritten with the region argument.
        this.isCreateObjectTypeSuccess = false;
        this.mRegionName = "UNKNOWN";
        this.routePolicy = routePolicy;
        this.mRegionName = region;
    }

    private static native void nativeGetInstance(CertificateService certificateService, String sdkVersion,
                                                 String databasePath, String region, String defaultRegion);

    private native void nativeCreateObjectType(long[] objectTypeList, long objectTypeVersion)
            throws AGConnectCloudDBException;

    private native void nativeGetNaturalStoreConfigs(List<CloudDBZoneConfig> list)
            throws AGConnectCloudDBException;

    private native void nativeOpenNaturalStore(boolean isAllowCreate, long config, CloudDBZone zone, String databasePath,
                                               boolean isAsync)
            throws AGConnectCloudDBException;

    private native void nativeCloseNaturalStore(String id) throws AGConnectCloudDBException;

    private native void nativeDeleteNaturalStore(String id, String databasePath)
            throws AGConnectCloudDBException;

    private native void nativeSetUserKey(String key, String newKey, boolean isCheckStrength) throws
            AGConnectCloudDBException;

    private native void nativeUpdateDataEncryptionKey() throws
            AGConnectCloudDBException;

    private native void nativeEnableNetwork(String instanceID);

    private native void nativeDisableNetwork(String instanceID);

    private native void nativeAddEventListener(EventListener eventListener);

    private native void nativeAddDataEncryptionKeyListener(OnDataEncryptionKeyChangeListener listener);

    public ResultTask setUserKey(final String userKey, final String userReKey,
                                 final boolean isCheckStrength) {
        // The null check runs on the caller's thread, so a null key throws at once instead of
        // failing the task.
        QueryUtils.requireNonNull(userKey, "User key must not be null.");
        // A null new key is sent to native code as an empty string.
        final String tempReKey = (userReKey == null) ? "" : userReKey;
        return AsyncExecutor.runAsync(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                nativeSetUserKey(userKey, tempReKey, isCheckStrength);
                return true;
            }
        });
    }
}
