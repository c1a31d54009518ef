/*
 * Reads or updates a file's metadata with a GET whose metadata query parameter is "query" when no
 * FileMetadata was given and "update" otherwise. For an update, the standard fields travel as
 * X-Agc-* headers and each custom entry as an X-Agc-meta- header. A successful body is read as
 * text.
 */
package com.huawei.agconnect.cloud.storage.core.net;

import com.huawei.agconnect.cloud.storage.core.FileMetadata;
import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactory;
import com.huawei.agconnect.cloud.storage.internal.util.ArgumentUtil;

import java.util.Map;

/**
 * Update file metadata request.
 *
 */
public class MetadataRequest extends AbstractHttpRequest {
    // update or query
    private String action;

    // FileMetadata
    private FileMetadata metadata;

    public MetadataRequest(HttpURLConnectionFactory connectionFactory, RequestConfig builder, FileMetadata metadata) {
        super(connectionFactory, builder);
        // A null metadata selects query mode, and setCustomHeaders then returns before it touches
        // metadata.
        if (null == metadata) {
            this.action = "query";
            this.metadata = null;
        } else {
            this.action = "update";
            this.metadata = metadata;
        }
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
        if ("query".equalsIgnoreCase(this.action)) {
            return;
        }
        // These go into requestHeaders and reach the connection later, in assembleRequestHeaders.
        requestHeaders.put("X-Agc-Cache-Control", metadata.getCacheControl());
        requestHeaders.put("X-Agc-Content-Disposition", metadata.getContentDisposition());
        requestHeaders.put("X-Agc-Content-Encoding", metadata.getContentEncoding());
        requestHeaders.put("X-Agc-Content-Language", metadata.getContentLanguage());
        requestHeaders.put("X-Agc-Content-Type", metadata.getContentType());
        // The standard headers are still sent when there is no custom metadata.
        if (metadata.getCustomMetadata() == null) {
            return;
        }
        for (Map.Entry<String, String> entry : metadata.getCustomMetadata().entrySet()) {
            addCustomHeader(entry.getKey(), entry.getValue());
        }
    }

    private void addCustomHeader(String key, String value) {
        // Null or empty keys and values are skipped. The header is written straight to the
        // connection, which works because call opens the connection before setCustomHeaders. For
        // example, key "owner" becomes the header X-Agc-meta-owner.
        if (ArgumentUtil.isNullOrEmpty(key) || ArgumentUtil.isNullOrEmpty(value)) {
            return;
        }
        connection.setRequestProperty("X-Agc-meta-" + key, value);
    }

    @Override
    public void setCustomParams() {
        requestParams.put("metadata", this.action);
    }
}
