/*
 * Sends a GET whose only added query parameter is token=create and reads a successful body into
 * responseText as text. It adds no headers or body beyond the common ones.
 */
package com.huawei.agconnect.cloud.storage.core.net;

import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactory;

/**
 * Creating download range token request.
 *
 */
public class CreateTokenRequest extends AbstractHttpRequest {
    public CreateTokenRequest(HttpURLConnectionFactory connectionFactory, RequestConfig builder) {
        super(connectionFactory, builder);
    }

    @Override
    public void addRequestParams(String key, String value) {

    }

    @Override
    public HttpMethod getCustomMethod() {
        return HttpMethod.GET;
    }

    @Override
    public void receiveResponse() {
        receiveInputStream();
    }

    @Override
    public void sendCustomRequest() {

    }

    @Override
    public void setCustomHeaders() {

    }

    @Override
    public void setCustomParams() {
        // Added before the URL is built, so the request URI gains the token=create pair.
        requestParams.put("token", "create");
    }
}
