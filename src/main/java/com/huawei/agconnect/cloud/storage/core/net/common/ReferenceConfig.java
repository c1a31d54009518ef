package com.huawei.agconnect.cloud.storage.core.net.common;

import android.net.Uri;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.cloud.storage.config.HeaderProvider;
import com.huawei.agconnect.cloud.storage.core.StorageReference;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Turns storage URIs into request URIs: the path of the storage URI on the host of the
 * instance's route, or on the host recorded after a switch.
 */
public final class ReferenceConfig {
    private static final ReferenceConfig INSTANCE = new ReferenceConfig();

    /**
     * One host per instance. Requests on several threads read and write the map, and nothing here
     * removes an entry.
     */
    private final Map<AGConnectInstance, Uri> recordedHosts = new ConcurrentHashMap<>();

    private ReferenceConfig() {
    }

    public static ReferenceConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Builds the request URI for a storage URI.
     *
     * @param reference the reference the request is made for
     * @param storageUri the storage URI of the object
     * @return the URI to send the request to
     */
    public Uri buildRequestUri(StorageReference reference, Uri storageUri) {
        AGConnectInstance instance = reference.getAGConnectInstance();
        Uri host = recordedHosts.get(instance);
        // Without a recorded host, the route's URL is looked up again on every call.
        if (host == null) {
            String url = new HeaderProvider(instance).resolveStorageUrl(instance,
                instance.getOptions().getRoutePolicy().getRouteName());
            if (url == null) {
                // When the route gives no URL, the storage URI is sent unchanged.
                return storageUri;
            }
            host = Uri.parse(url);
        }
        return storageUri.buildUpon().scheme(host.getScheme()).encodedAuthority(host.getEncodedAuthority()).build();
    }

    /**
     * Tells whether a switched host is recorded for the reference's instance.
     *
     * @param reference the reference the request is made for
     * @return true when a host is recorded
     */
    public boolean isRecorded(StorageReference reference) {
        return recordedHosts.containsKey(reference.getAGConnectInstance());
    }

    /**
     * Records the host of a switched request URI for the reference's instance.
     *
     * @param reference the reference the request is made for
     * @param uri the switched request URI
     */
    public void record(StorageReference reference, Uri uri) {
        // The whole URI is stored, but buildRequestUri uses only its scheme and authority.
        recordedHosts.put(reference.getAGConnectInstance(), uri);
    }
}
