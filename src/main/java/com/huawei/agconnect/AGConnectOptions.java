package com.huawei.agconnect;

import org.json.JSONObject;

/**
 * The configuration an instance was started with: a JSON object read by "/"-separated paths.
 */
public class AGConnectOptions {
    private final String name;

    private final JSONObject config;

    AGConnectOptions(String name, JSONObject config) {
        this.name = name;
        this.config = config;
    }

    /**
     * Returns the value at the path, such as "client/app_id", as text, or null when there is none.
     */
    public String getString(String path) {
        // Walks one key per segment. "client/app_id" reads config.client.app_id, and a missing key
        // or a non-object on the way gives null.
        Object node = config;
        for (String part : path.split("/")) {
            if (!(node instanceof JSONObject) || !((JSONObject) node).has(part)) {
                return null;
            }
            node = ((JSONObject) node).opt(part);
        }
        // A JSON null gives null. Numbers and booleans come back as text, so 5 becomes "5".
        return node == null || node == JSONObject.NULL ? null : node.toString();
    }

    /**
     * Returns the route policy named by the "region" entry, or UNKNOWN.
     */
    public AGCRoutePolicy getRoutePolicy() {
        return AGCRoutePolicy.fromRouteName(getString("region"));
    }

    /**
     * Returns the text that tells this instance's stored data apart from other instances' and apps'.
     */
    public String getIdentifier() {
        // A missing app_id yields "null_DEFAULT_INSTANCE" rather than null. For example, app_id
        // 12345 gives "12345_DEFAULT_INSTANCE".
        return getString("client/app_id") + "_" + name;
    }
}
