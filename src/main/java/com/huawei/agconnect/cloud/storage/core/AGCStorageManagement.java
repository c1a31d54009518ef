package com.huawei.agconnect.cloud.storage.core;

import android.net.Uri;
import android.text.TextUtils;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.cloud.storage.config.HeaderProvider;
import com.huawei.agconnect.cloud.storage.internal.check.Preconditions;
import com.huawei.agconnect.cloud.storage.internal.util.UrlEncoder;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry to cloud storage: one object per instance and bucket, which gives the references to the
 * bucket's files.
 */
public class AGCStorageManagement {
    /**
     * Keyed by instance, then by bucket name. Only getInstance touches it, under the class lock,
     * so a plain HashMap suffices; entries are never removed.
     */
    private static final Map<AGConnectInstance, Map<String, AGCStorageManagement>> INSTANCES = new HashMap<>();

    /**
     * 60,000 ms is one minute and 600,000 ms ten minutes; these are fixed and shared by every
     * bucket.
     */
    private static final long DEFAULT_REQUEST_TIMEOUT = 60000L;

    private static final long DEFAULT_TRANSFER_TIMEOUT = 600000L;

    private static final int DEFAULT_RETRY_TIMES = 3;

    private final AGConnectInstance agcInstance;

    private final String bucketName;

    private AGCStorageManagement(AGConnectInstance agcInstance, String bucketName) {
        this.agcInstance = agcInstance;
        this.bucketName = bucketName;
    }

    /**
     * Returns the storage of the default bucket (option service/cloudstorage/default_storage) on the
     * default instance.
     *
     * @return AGCStorageManagement
     */
    public static AGCStorageManagement getInstance() {
        AGConnectInstance instance = AGConnectInstance.getInstance();
        // An unset default bucket option fails checkNotEmpty in the three-argument getInstance.
        return getInstance(instance, instance.getOptions().getString("service/cloudstorage/default_storage"));
    }

    /**
     * Returns the storage of a bucket on the default instance.
     *
     * @param bucketName bucket name
     * @return AGCStorageManagement
     */
    public static AGCStorageManagement getInstance(String bucketName) {
        return getInstance(AGConnectInstance.getInstance(), bucketName);
    }

    /**
     * Returns the storage of a bucket on the given instance.
     *
     * @param agcInstance the instance
     * @param bucketName bucket name
     * @return AGCStorageManagement
     */
    public static synchronized AGCStorageManagement getInstance(AGConnectInstance agcInstance, String bucketName) {
        Preconditions.checkNotNull(agcInstance, "AGConnectInstance cannot be null");
        Preconditions.checkNotEmpty(bucketName, "Bucket name cannot be null or empty");
        // Repeated calls with the same instance and bucket return the same object for the life of
        // the process.
        Map<String, AGCStorageManagement> buckets = INSTANCES.get(agcInstance);
        if (buckets == null) {
            buckets = new HashMap<>();
            INSTANCES.put(agcInstance, buckets);
        }
        AGCStorageManagement storage = buckets.get(bucketName);
        if (storage == null) {
            storage = new AGCStorageManagement(agcInstance, bucketName);
            buckets.put(bucketName, storage);
        }
        return storage;
    }

    /**
     * Returns the reference of a path in the bucket; an empty path or "/" gives the bucket root.
     *
     * @param path object path, such as "dir/a.txt"
     * @return StorageReference
     */
    public StorageReference getStorageReference(String path) {
        // The URL is resolved on every call, so the route policy in force at that moment decides
        // the host.
        String storageUrl = new HeaderProvider(agcInstance).resolveStorageUrl(agcInstance,
            agcInstance.getOptions().getRoutePolicy().getRouteName());
        if (TextUtils.isEmpty(storageUrl)) {
            throw new IllegalStateException("service/cloudstorage/storage_url is not configured.");
        }
        // encodedPath replaces any path in storage_url. Bucket "a b" gives the root path
        // "/v0/a%20b/".
        Uri rootUri = Uri.parse(storageUrl).buildUpon().encodedPath("/v0/" + Uri.encode(bucketName) + "/").build();
        StorageReference root = new StorageReference(agcInstance, this, rootUri);
        // The normalized path decides only whether the root is returned; child still receives the
        // path as passed.
        return TextUtils.isEmpty(UrlEncoder.normalizePath(path)) ? root : root.child(path);
    }

    public AGConnectInstance getAgcInstance() {
        return agcInstance;
    }

    public String getBucketName() {
        return bucketName;
    }

    /**
     * Connect timeout of every request, in milliseconds.
     *
     * @return timeout in milliseconds
     */
    public long getMaxRequestTimeout() {
        return DEFAULT_REQUEST_TIMEOUT;
    }

    /**
     * Read timeout of downloads and other remote calls, in milliseconds.
     *
     * @return timeout in milliseconds
     */
    public long getMaxDownloadTimeout() {
        return DEFAULT_TRANSFER_TIMEOUT;
    }

    /**
     * Read timeout of uploads, in milliseconds.
     *
     * @return timeout in milliseconds
     */
    public long getMaxUploadTimeout() {
        return DEFAULT_TRANSFER_TIMEOUT;
    }

    /**
     * Number of attempts of each request.
     *
     * @return attempts
     */
    public int getRetryTimes() {
        return DEFAULT_RETRY_TIMES;
    }
}
