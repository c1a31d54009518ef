/*
 * Chooses storage endpoint URLs for an AGConnect instance from its route policy and the matching
 * "_back" backup routes. rewriteUrl moves a request's URI onto the host chosen by switchUrl,
 * keeping the path and the original config's timeouts. isInRoute checks whether a URI points at
 * the current route's URL or its alternate. Each call resolves through a new HeaderProvider, so
 * results follow the instance's current options, and the singleton holds no state of its own.
 */
package com.huawei.agconnect.cloud.storage.core.net.util;

import android.net.Uri;
import android.util.Log;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.cloud.storage.config.HeaderProvider;
import com.huawei.agconnect.cloud.storage.core.net.RequestConfig;

import java.util.Locale;

public class UrlStorageUtil {

    private static UrlStorageUtil instance;

    /**
     * Creation is lazy and synchronized, so only one instance is made even when several threads
     * ask first.
     */
    public static synchronized UrlStorageUtil getInstance() {
        if (instance == null) {
            instance = new UrlStorageUtil();
        }
        return instance;
    }

    /**
     * The returned config always follows redirects, whatever the input config had set.
     */
    public RequestConfig rewriteUrl(AGConnectInstance agConnectInstance, Uri uri, RequestConfig builderConfig) {
        String scheme = uri.getScheme();
        String authority = uri.getAuthority();
        // Only scheme and authority go to switchUrl, and only the encoded path is appended
        // afterwards, so the original query and fragment are not copied into the new URI.
        String hosts = scheme + "://" + authority;
        String newHost = getInstance().switchUrl(agConnectInstance, hosts).toLowerCase(Locale.ENGLISH);
        String path = uri.getEncodedPath();

        if (path != null) {
            newHost = newHost + path;
        }

        // Only the scheme and host are lowercased; the path is kept as it was sent, case and
        // encoding included.
        Uri lowerCaseUri = Uri.parse(newHost);
        return new RequestConfig.Builder(builderConfig.getContext())
                .setConnectTimeout(builderConfig.getConnectTimeout())
                .setReadTimeout(builderConfig.getReadTimeout())
                .setFollowRedirects(true)
                .setUri(lowerCaseUri).build();
    }

    /**
     * Matches by substring, so a URI counts as in route if it contains the current route's URL
     * anywhere.
     */
    public boolean isInRoute(AGConnectInstance agConnectInstance, String uri) {
        HeaderProvider headerProvider = new HeaderProvider(agConnectInstance);
        String oldRoute = headerProvider.resolveStorageUrl(agConnectInstance, agConnectInstance.getOptions().getRoutePolicy().getRouteName());
        if (uri.contains(oldRoute)) {
            return true;
        }
        // oldRoute comes from the same route name that switchUrl resolves, so switchUrl sees no
        // difference and returns the "_back" URL; this therefore tests the backup route and throws
        // IllegalArgumentException if none resolves.
        if (uri.contains(switchUrl(agConnectInstance, oldRoute))) {
            return true;
        }
        return false;
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private UrlStorageUtil() { }

    /**
     * Returns the resolved URL of the current route if it differs from oldUrl; otherwise
     * resolves the "_back" variant, for example "X" becomes "X_back".
     */
    private String switchUrl(AGConnectInstance agConnectInstance, String oldUrl) {
        HeaderProvider headerProvider = new HeaderProvider(agConnectInstance);
        String routeName = agConnectInstance.getOptions().getRoutePolicy().getRouteName();
        String newUrl = headerProvider.resolveStorageUrl(agConnectInstance, routeName);
        if (newUrl != null && !newUrl.equals(oldUrl)) {
            return newUrl;
        }

        // Fall back to the backup route of the current route, or of the configured region
        if (routeName.equals("UNKNOWN")) {
            routeName = agConnectInstance.getOptions().getString("region");
        }

        routeName = routeName.concat("_back");
        newUrl = headerProvider.resolveStorageUrl(agConnectInstance, routeName);

        // A missing backup is an error, not a fallback to the primary URL, so callers of
        // rewriteUrl and isInRoute receive IllegalArgumentException.
        if (newUrl == null) {
            throw new IllegalArgumentException("The area is error: " + routeName);
        }

        Log.w("UrlStorageUtil", "switchUrl changed to " + newUrl + " " + routeName);
        return newUrl;
    }
}
