/*
 * Prepares a GET for file content, either as a byte range given by offset and length, or as a
 * token-authorised read from an offset. receiveResponse does nothing, so the body is left for
 * getStream.
 */
package com.huawei.agconnect.cloud.storage.core.net;

import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactory;
import com.huawei.agconnect.cloud.storage.internal.util.ArgumentUtil;

/**
 * File download request.
 *
 */
public class DownloadRequest extends AbstractHttpRequest {
    // File range start offset.
    private long rangeStart;

    // File range length.
    private long rangeLength;

    // Download range token.
    private String token;

    @Override
    public void addRequestParams(String key, String value) {

    }

    /**
     * This constructor puts no token on the URL, so the credential headers are sent.
     */
    public DownloadRequest(HttpURLConnectionFactory connectionFactory, RequestConfig builder, long start, long len) {
        super(connectionFactory, builder);
        this.rangeStart = start;
        this.rangeLength = len;
        this.token = null;
    }

    /**
     * The token form has no length, so only a positive offset yields a Range header.
     */
    public DownloadRequest(HttpURLConnectionFactory connectionFactory, RequestConfig builder,
        long offset, String token) {
        super(connectionFactory, builder);
        this.rangeStart = offset;
        this.token = token;
        this.rangeLength = 0;
    }

    @Override
    public HttpMethod getCustomMethod() {
        return HttpMethod.GET;
    }

    @Override
    public void receiveResponse() {

    }

    @Override
    public void sendCustomRequest() {

    }

    @Override
    public void setCustomHeaders() {
        // Start 100 gives "bytes=100-", which runs to the end of the file. Start 0 with length
        // 1000 gives "bytes=0-999". Start 0 with length 0 sends no Range and fetches the whole
        // file. A positive start ignores the length.
        if (this.rangeStart > 0) {
            requestHeaders.put("Range", "bytes=" + this.rangeStart + "-");
        }
        if (this.rangeStart == 0 && this.rangeLength > 0) {
            requestHeaders.put("Range", "bytes=0" + "-" + (this.rangeLength - 1));
        }
    }

    @Override
    public void setCustomParams() {
        // A non-empty token becomes a query parameter and sets usedToken, which makes
        // setCommonHeaders omit Authorization, access_token and the app identifiers.
        if (ArgumentUtil.isNullOrEmpty(this.token)) {
            this.usedToken = false;
        } else {
            this.usedToken = true;
            requestParams.put("token", this.token);
        }
    }
}
