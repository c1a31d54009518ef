package com.huawei.agconnect.common.api;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.https.annotation.Header;

/**
 * The base of the requests that {@link BackendService} sends. A subclass names its URL with a field marked
 * {@code @Url}, its headers with fields marked {@code @Header} and its body with a field marked {@code @Body}.
 */
public class BaseRequest {
    @Header("sdkServiceName")
    private String sdkServiceName;

    @Header("sdkVersion")
    private String sdkVersion;

    @Header("client_id")
    private String headerClientId;

    @Header("access_token")
    String accessToken;

    public BaseRequest() {
        // Always uses the default instance, even when Options.app names another. With no instance,
        // client_id stays null, and null headers are not sent.
        AGConnectInstance instance = AGConnectInstance.getInstance();
        headerClientId = instance == null ? null : instance.getOptions().getString("client/client_id");
    }

    public void setSdkServiceName(String sdkServiceName) {
        this.sdkServiceName = sdkServiceName;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getHeaderClientId() {
        return headerClientId;
    }

    /**
     * Sets the user's access token, sent in the access_token header.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
