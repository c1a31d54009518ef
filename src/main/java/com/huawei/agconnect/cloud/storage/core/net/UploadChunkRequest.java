/*
 * Uploads one chunk of a file with a fixed-length PUT. The constructor sizes the chunk from the
 * remaining bytes and a cap, and setCustomHeaders announces the chunk length, total size and
 * offset plus optional metadata. sendCustomRequest opens the body and hands it to the subclass's
 * readStream to fill. A successful reply is read as text.
 */
package com.huawei.agconnect.cloud.storage.core.net;

import com.huawei.agconnect.cloud.storage.core.FileMetadata;
import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactory;
import com.huawei.agconnect.cloud.storage.internal.util.ArgumentUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * Chunk upload handler.
 *
 */
public abstract class UploadChunkRequest extends AbstractHttpRequest {
    // offset
    private long offset;

    // fileSize
    private long fileSize;

    // Optional file metadata, may be null.
    private FileMetadata metadata;

    /**
     * Number of bytes this request sends.
     */
    private long count;

    public UploadChunkRequest(HttpURLConnectionFactory connectionFactory, RequestConfig builder,
                              long fileSize, long offset, FileMetadata metadata, boolean allowedChunkSizeReset) {
        super(connectionFactory, builder);
        this.offset = offset;
        this.fileSize = fileSize;
        // The cap is 64 MiB (67108864 bytes) when chunk size reset is allowed and 5 GiB
        // (5368709120 bytes) otherwise.
        long resetChunkSize = allowedChunkSizeReset ? 67108864L : 5368709120L;
        // A 100 MiB file at offset 0 with reset allowed sends 64 MiB, and the next request at
        // offset 64 MiB sends the remaining 36 MiB. An offset at or past the file size gives zero
        // or less.
        this.count = Math.min(fileSize - offset, resetChunkSize);
        this.metadata = metadata;
    }

    /**
     * Must write exactly count bytes, since fixed-length streaming mode is set to that amount.
     */
    public abstract void readStream(OutputStream os) throws IOException;

    @Override
    public void addRequestParams(String key, String value) {

    }

    @Override
    public HttpMethod getCustomMethod() {
        return HttpMethod.PUT;
    }

    @Override
    public void receiveResponse() {
        receiveInputStream();
    }

    @Override
    public void sendCustomRequest() throws IOException {
        connection.setUseCaches(false);
        connection.setDoInput(true);
        // With nothing left to send, no output stream is opened and the request goes out without a
        // body.
        if (count <= 0) {
            return;
        }
        connection.setDoOutput(true);
        // A fixed length lets the body be streamed instead of buffered in memory.
        connection.setFixedLengthStreamingMode(count);
        OutputStream os = connection.getOutputStream();
        readStream(os);
    }

    @Override
    public void setCustomHeaders() {
        // Matches the length given to setFixedLengthStreamingMode in sendCustomRequest.
        requestHeaders.put("Content-Length", String.valueOf(count));
        requestHeaders.put("X-Agc-File-Size", String.valueOf(fileSize));
        requestHeaders.put("X-Agc-File-Offset", String.valueOf(offset));

        if (metadata != null) {
            // Metadata headers are written straight to the connection, skipping null or empty
            // values, and they stay there through assembleRequestHeaders.
            addHeader("X-Agc-Sha256", metadata.getSHA256Hash());
            addHeader("X-Agc-Cache-Control", metadata.getCacheControl());
            addHeader("X-Agc-Content-Disposition", metadata.getContentDisposition());
            addHeader("X-Agc-Content-Encoding", metadata.getContentEncoding());
            addHeader("X-Agc-Content-Language", metadata.getContentLanguage());
            addHeader("X-Agc-Content-Type", metadata.getContentType());

            if (metadata.getCustomMetadata() == null) {
                return;
            }

            for (Map.Entry<String, String> entry : metadata.getCustomMetadata().entrySet()) {
                addCustomHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public void setCustomParams() {

    }

    private void addHeader(String key, String value) {
        if (ArgumentUtil.isNullOrEmpty(key) || ArgumentUtil.isNullOrEmpty(value)) {
            return;
        }
        connection.setRequestProperty(key, value);
    }

    private void addCustomHeader(String key, String value) {
        if (ArgumentUtil.isNullOrEmpty(key) || ArgumentUtil.isNullOrEmpty(value)) {
            return;
        }
        connection.setRequestProperty("X-Agc-meta-" + key, value);
    }
}
