/*
 * Issues a GET whose query string is built from pairs added through addRequestParams, and reads a
 * successful body as text.
 */
package com.huawei.agconnect.cloud.storage.core.net;

import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactory;
import com.huawei.agconnect.cloud.storage.internal.util.ArgumentUtil;

/**
 * Query request with custom parameters.
 *
 */
public class QueryRequest extends AbstractHttpRequest {
    @Override
    public void sendCustomRequest() {

    }

    @Override
    public void setCustomHeaders() {

    }

    @Override
    public void setCustomParams() {

    }

    @Override
    public void addRequestParams(String key, String value) {
        // Pairs with a null or empty key or value are dropped, and a repeated key keeps the last
        // value. Pairs must be added before call, since url() reads requestParams when the
        // connection opens.
        if (ArgumentUtil.isNullOrEmpty(key)) {
            return;
        }
        if (ArgumentUtil.isNullOrEmpty(value)) {
            return;
        }
        requestParams.put(key, value);
    }

    public QueryRequest(HttpURLConnectionFactory connectionFactory, RequestConfig builder) {
        super(connectionFactory, builder);
    }

    @Override
    public HttpMethod getCustomMethod() {
        return HttpMethod.GET;
    }

    @Override
    public void receiveResponse() {
        receiveInputStream();
    }
}
