/*
 * Gathers, once at construction, the values a storage client uses to identify itself. It reads the
 * app, client and product identifiers from the AGConnect options. It picks a storage base URL from
 * the current route name. It builds a user-agent string from OS and device build fields plus the
 * installed HMS Core version. The getters only return these stored values, so they reflect
 * configuration and device state at construction time, while the public resolveStorageUrl can be
 * called again with any route name.
 */
package com.huawei.agconnect.cloud.storage.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.huawei.agconnect.AGConnectInstance;

import java.util.Locale;

public class HeaderProvider {

    private final String appId;

    private final String clientId;

    private final String productId;

    private final String storageUrl;

    private final String userAgent;

    /**
     * Every value is computed here once, so the getters return a snapshot; a null context is
     * rejected before any option is read.
     */
    public HeaderProvider(AGConnectInstance agcInstance) {
        Context context = agcInstance.getContext();
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        this.appId = agcInstance.getOptions().getString("client/app_id");
        this.clientId = agcInstance.getOptions().getString("client/client_id");
        this.productId = agcInstance.getOptions().getString("client/product_id");
        // The route name comes from the options' route policy and selects which storage URL key is
        // read, as traced in resolveStorageUrl.
        this.storageUrl = resolveStorageUrl(agcInstance, agcInstance.getOptions().getRoutePolicy().getRouteName());
        this.userAgent = buildUserAgent(context);
    }

    /**
     * Result has the shape "com.huawei.agconnect.cloud.storage/<sdk version> (OS <release>;
     * <model>; <manufacturer>; <display>) HMS/<hms version>", with the four middle fields taken
     * from android.os.Build.
     */
    private String buildUserAgent(Context context) {
        String hmsVersion = getHmsVersion(context);

        return "com.huawei.agconnect.cloud.storage/"
                + "1.9.1.300"
                + " (OS "
                + Build.VERSION.RELEASE
                + "; "
                + Build.MODEL
                + "; "
                + Build.MANUFACTURER
                + "; "
                + Build.DISPLAY
                + ")"
                + " HMS/"
                + hmsVersion;
    }

    /**
     * Asks the package manager for the versionName of the com.huawei.hwid package; a missing
     * package is logged and, like a null versionName, replaced by a placeholder so the user-agent
     * never contains null.
     */
    private String getHmsVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String hmsVersion = null;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo("com.huawei.hwid", 0);
            hmsVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AGConnectStorageConfig", "Unable to find HMSCore in package manager", e);
        }

        if (hmsVersion == null) {
            hmsVersion = "[No HMS native app]";
        }
        return hmsVersion;
    }

    public String resolveStorageUrl(AGConnectInstance agcInstance, String routeName) {
        if (agcInstance.getContext() == null) {
            throw new IllegalArgumentException("context == null");
        }
        String storageUrl;
        // Matching is case-insensitive: "DE_BACK" becomes "de_back" and reads storage_url_de_back,
        // while any name outside the eight listed cases, such as "us", falls back to the plain
        // storage_url key; a null routeName throws NullPointerException here.
        String routeNameLower = routeName.toLowerCase(Locale.getDefault());
        switch (routeNameLower) {
            case "cn":
                storageUrl = agcInstance.getOptions().getString("service/cloudstorage/storage_url_cn");
                break;
            case "ru":
                storageUrl = agcInstance.getOptions().getString("service/cloudstorage/storage_url_ru");
                break;
            case "cn_back":
                storageUrl = agcInstance.getOptions().getString("service/cloudstorage/storage_url_cn_back");
                break;
            case "ru_back":
                storageUrl = agcInstance.getOptions().getString("service/cloudstorage/storage_url_ru_back");
                break;
            case "de":
                storageUrl = agcInstance.getOptions().getString("service/cloudstorage/storage_url_de");
                break;
            case "de_back":
                storageUrl = agcInstance.getOptions().getString("service/cloudstorage/storage_url_de_back");
                break;
            case "sg":
                storageUrl = agcInstance.getOptions().getString("service/cloudstorage/storage_url_sg");
                break;
            case "sg_back":
                storageUrl = agcInstance.getOptions().getString("service/cloudstorage/storage_url_sg_back");
                break;
            default:
                storageUrl = agcInstance.getOptions().getString("service/cloudstorage/storage_url");
        }

        return storageUrl;
    }

    public String getAppId() {
        return appId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getProductId() {
        return productId;
    }

    public String getStorageUrl() {
        return storageUrl;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
