package com.huawei.agconnect.cloud.storage.core;

import android.content.Context;
import android.util.Log;

import com.huawei.agconnect.cloud.storage.core.net.AbstractHttpRequest;
import com.huawei.agconnect.cloud.storage.core.net.DownloadRequest;
import com.huawei.agconnect.cloud.storage.core.net.RequestConfig;
import com.huawei.agconnect.cloud.storage.core.net.common.NetworkCallback;
import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactory;
import com.huawei.agconnect.cloud.storage.internal.executor.ThreadPools;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads an object as a stream that is handed to the caller's handler on the download thread.
 */
public class StreamDownloadTask extends StorageTask<StreamDownloadTask.StreamDownloadResult> {
    private static final String TAG = "StreamDownloadTask";

    private final HttpURLConnectionFactory factory;

    /**
     * Null means no limit. It is checked before reading against the announced length and while
     * reading against the counted bytes, because the length can be -1.
     */
    private final Long maxDownloadBytes;

    private volatile StreamHandler streamHandler;

    /**
     * Stays -1 until a successful answer, and after it when the server gave no length.
     */
    private long totalBytes = -1;

    /**
     * Volatile because the download thread writes it and snapshots may be taken on other threads;
     * only the reading stream adds to it.
     */
    private volatile long bytesDownloaded;

    private String requestId;

    /**
     * Constructor of StreamDownloadTask.
     *
     * @param reference The storage reference object.
     * @param factory The HttpURLConnectionFactory object.
     * @param streamHandler The handler that reads the stream, may be set later by setStreamHandler.
     * @param maxDownloadBytes The largest object accepted, or null for no limit.
     */
    public StreamDownloadTask(StorageReference reference, HttpURLConnectionFactory factory,
        StreamHandler streamHandler, Long maxDownloadBytes) {
        this.reference = reference;
        this.factory = factory;
        this.streamHandler = streamHandler;
        this.maxDownloadBytes = maxDownloadBytes;
        this.retryTimes = reference.getStorage().getRetryTimes();
    }

    /**
     * Sets the handler that reads the stream; it must be set before the task starts.
     *
     * @param streamHandler the handler
     */
    public void setStreamHandler(StreamHandler streamHandler) {
        this.streamHandler = streamHandler;
    }

    @Override
    public StreamDownloadResult timePointStateImpl() {
        return new StreamDownloadResult(getException(), bytesDownloaded, totalBytes);
    }

    @Override
    public void onCanceled() {
        setException(StorageException.fromErrorAndRequestId(StorageException.ERROR_CANCELED, requestId));
    }

    @Override
    public void onPaused() {
        // Stream downloads have no resume point, so pausing fails.
        throw new UnsupportedOperationException("A stream download cannot be paused.");
    }

    @Override
    public void run() {
        NetworkCallback callback = new NetworkCallback(reference, retryTimes);
        Context context = reference.getAGConnectInstance().getContext();
        // The config is rebuilt on each attempt, so a host recorded by an earlier attempt is used.
        while (!isComplete()) {
            RequestConfig config = new RequestConfig.Builder(context)
                .setConnectTimeout((int) reference.getStorage().getMaxRequestTimeout())
                .setReadTimeout((int) reference.getStorage().getMaxDownloadTimeout())
                .setFollowRedirects(true)
                .setUri(referenceConfig.buildRequestUri(reference, reference.getStorageUri()))
                .build();
            AbstractHttpRequest request = new DownloadRequest(factory, config, 0L, 0L);
            try {
                request.call(callback);
                requestId = request.getTraceId();
                if (request.isSuccess()) {
                    totalBytes = request.getContentLength();
                    readStream(request);
                    // A successful answer ends the loop even when reading the stream fails; read
                    // failures are not retried.
                    return;
                }
                Log.e(TAG, "request failed. code:" + request.getErrorCode());
                // 131017, HTTP 429 and the last attempt end the task; other failures are retried.
                if (request.getErrorCode() == 131017 || request.getStatusCode() == 429 || callback.retryCount <= 1) {
                    setException(StorageException.fromHttpCodeAndRequestId(request.getStatusCode(),
                        request.getErrorCode(), requestId));
                    return;
                }
                // With 3 retry times, the third failure ends the task, at 3 attempts. Since the
                // loop tests completion and not the count, even 0 allows one attempt.
                callback.retryCount--;
            } finally {
                // Runs after every attempt, including after the stream has been read.
                request.disconnect();
            }
        }
    }

    private void readStream(AbstractHttpRequest request) {
        InputStream stream = null;
        try {
            // Fails before the handler sees any byte; a length of -1 never fails here.
            if (maxDownloadBytes != null && totalBytes > maxDownloadBytes) {
                throw new IOException("The object has " + totalBytes + " bytes, more than the maximum "
                    + maxDownloadBytes + ".");
            }
            stream = new CountingStream(request.getStream());
            // Read once, so a concurrent setStreamHandler cannot change it between the null test
            // and the call. Without a handler, the task succeeds without reading the stream.
            StreamHandler handler = streamHandler;
            if (handler != null) {
                handler.readStream(timePointState(), stream);
            }
            // Success is set only after the handler has returned.
            setInSucceed();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "failed to read stream", e);
            setException(StorageException.fromException(e));
        } finally {
            // The task closes the stream here, after the handler, as StreamHandler promises.
            request.close(stream);
        }
    }

    @Override
    public void schedule() {
        ThreadPools.getInstance().executeDownload(getRunnable());
    }

    /**
     * Reads the stream of a download; it runs on the download thread.
     */
    public interface StreamHandler {
        /**
         * Reads the object's content.
         *
         * @param state snapshot of the task when the content starts
         * @param stream the content; the task closes it after this call
         * @throws IOException when reading fails, which fails the task
         */
        void readStream(StreamDownloadResult state, InputStream stream) throws IOException;
    }

    /**
     * Snapshot of a stream download.
     */
    public class StreamDownloadResult extends TimePointStateBase {
        private final long bytesTransferred;

        private final long totalByteCount;

        public StreamDownloadResult(Exception error, long bytesTransferred, long totalByteCount) {
            super(error);
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        /**
         * Returns the bytes read from the stream so far.
         *
         * @return bytes read
         */
        public long getBytesTransferred() {
            return bytesTransferred;
        }

        /**
         * Returns the size of the object, or -1 when the server did not tell it.
         *
         * @return object size
         */
        public long getTotalByteCount() {
            return totalByteCount;
        }
    }

    /**
     * Counts the bytes read and stops at the maximum when the server gave no length.
     */
    private class CountingStream extends FilterInputStream {
        CountingStream(InputStream in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            // Goes through the counting read so single bytes are counted and limited too. The mask
            // maps a negative byte to 128..255, so 0xff is not taken for end of stream.
            return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] buffer, int off, int len) throws IOException {
            // A canceled task stops at its next read.
            if (isCanceled()) {
                throw new IOException("The download was canceled.");
            }
            int count = super.read(buffer, off, len);
            if (count > 0) {
                bytesDownloaded += count;
                // With a maximum of 100, reads of 60 and 50 bytes reach 110 and the second read
                // throws, though its bytes are already in the buffer.
                if (maxDownloadBytes != null && bytesDownloaded > maxDownloadBytes) {
                    throw new IOException("The object is larger than the maximum " + maxDownloadBytes + ".");
                }
            }
            return count;
        }
    }
}
