package com.huawei.agconnect.auth.internal.server.request;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.common.api.BaseRequest;
import com.huawei.agconnect.https.annotation.Body;
import com.huawei.agconnect.https.annotation.Url;

import java.util.HashMap;
import java.util.Map;

/**
 * Common part of the auth requests: the path under the auth service and a JSON body of named
 * fields. Requests made for an instance also carry its app id and cp id.
 */
public abstract class AuthBaseRequest extends BaseRequest {
    /**
     * Every auth path hangs off this prefix, so "token-refresh" becomes
     * "/agc/apigw/oauth2/third/v1/token-refresh".
     */
    private static final String PATH_PREFIX = "/agc/apigw/oauth2/third/v1/";

    @Url
    private String url;

    @Body
    private Map<String, Object> body = new HashMap<>();

    private String appId;

    private String cpId;

    /**
     * Requests built from a path alone, such as a token refresh, leave appId and cpId null and
     * carry no appId field.
     */
    protected AuthBaseRequest(String path) {
        this.setSdkServiceName("agconnect-auth");
        this.setSdkVersion("1.9.1.300");
        // The host is a placeholder that BackendService replaces with the configured gateway.
        url = "http://localhost" + PATH_PREFIX + path;
    }

    protected AuthBaseRequest(AGConnectInstance instance, String path) {
        this(path);
        appId = instance.getOptions().getString("client/app_id");
        cpId = instance.getOptions().getString("client/cp_id");
        // A missing app id option gives null, which put turns into an absent field. cpId is kept
        // for getCpId and is never put in the body.
        put("appId", appId);
    }

    public String getAppId() {
        return appId;
    }

    public String getCpId() {
        return cpId;
    }

    /**
     * Sets a body field; a null value leaves the field out.
     */
    protected void put(String name, Object value) {
        // Removing, not just skipping, means a later put with null clears a value set earlier.
        if (value == null) {
            body.remove(name);
        } else {
            body.put(name, value);
        }
    }
}
