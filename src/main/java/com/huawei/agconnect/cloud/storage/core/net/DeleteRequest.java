/*
 * Issues a DELETE to the configured URI with only the common headers, no query parameters and no
 * body, and reads a 2xx reply body as text. addRequestParams discards whatever it is given.
 */
package com.huawei.agconnect.cloud.storage.core.net;

import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactory;

/**
 * AGC delete request.
 *
 */
public class DeleteRequest extends AbstractHttpRequest {
    public DeleteRequest(HttpURLConnectionFactory connectionFactory, RequestConfig builder) {
        super(connectionFactory, builder);
    }

    @Override
    public void addRequestParams(String key, String value) {}

    @Override
    public HttpMethod getCustomMethod() {
        return HttpMethod.DELETE;
    }

    @Override
    public void receiveResponse() {
        receiveInputStream();
    }

    @Override
    public void sendCustomRequest() {}

    @Override
    public void setCustomHeaders() {}

    @Override
    public void setCustomParams() {}
}
