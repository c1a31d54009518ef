package com.huawei.agconnect.cloud.storage.core.net;

/**
 * HTTP methods used by the storage requests.
 */
public enum HttpMethod {
    /**
     * The names equal the HTTP method tokens used in request lines.
     */
    GET,
    POST,
    PUT,
    DELETE
}
