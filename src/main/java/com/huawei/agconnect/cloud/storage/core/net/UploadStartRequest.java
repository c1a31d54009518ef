/*
 * Opens a resumable upload with a POST that has no body. It announces the upload protocol, the
 * total file size and, when known, the file's SHA-256, and reads a successful reply into
 * responseText.
 */
package com.huawei.agconnect.cloud.storage.core.net;

import com.huawei.agconnect.cloud.storage.core.FileMetadata;
import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactory;

import java.util.Locale;

/**
 * File upload start request
 *
 */
public class UploadStartRequest extends AbstractHttpRequest {
    private long fileSize;
    private FileMetadata metadata;
    public UploadStartRequest(HttpURLConnectionFactory connectionFactory, RequestConfig builder, long fileSize,
                              FileMetadata metadata) {
        super(connectionFactory, builder);
        this.fileSize = fileSize;
        this.metadata = metadata;
    }

    @Override
    public void addRequestParams(String key, String value) {

    }

    @Override
    public HttpMethod getCustomMethod() {
        return HttpMethod.POST;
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
        // The header name is lowercased with a fixed English locale, so it goes out as
        // x-agc-upload-protocol whatever the device locale.
        requestHeaders.put("X-Agc-Upload-Protocol".toLowerCase(Locale.ENGLISH), "resumable");
        requestHeaders.put("X-Agc-File-Size", String.valueOf(fileSize));
        // Missing metadata or a missing hash simply leaves this header out.
        if (metadata != null && metadata.getSHA256Hash() != null) {
            requestHeaders.put("X-Agc-Sha256", metadata.getSHA256Hash());
        }
    }

    @Override
    public void setCustomParams() {

    }
}
