package com.huawei.agconnect.cloud.storage.core;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.agconnect.cloud.storage.core.net.AbstractHttpRequest;
import com.huawei.agconnect.cloud.storage.core.net.DownloadRequest;
import com.huawei.agconnect.cloud.storage.core.net.RequestConfig;
import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactory;
import com.huawei.agconnect.cloud.storage.core.net.common.NetworkCallback;
import com.huawei.agconnect.cloud.storage.internal.executor.ThreadPools;
import com.huawei.agconnect.cloud.storage.internal.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The object is used to download files from the remote cloud space to the local device.
 */
public class DownloadTask extends StorageTask<DownloadTask.DownloadResult> {

    /**
     * Tag used for every log line written by this task.
     */
    private static final String TAG = "DownloadTask";

    private HttpURLConnectionFactory factory;
    private RequestConfig builder;
    private long fileSize;
    private long offset;
    private String token;
    private File outputFile;
    private Context mContext;
    private String requestId;
    private String mETagCheck = null;

    @Override
    public DownloadResult timePointStateImpl() {
        return new DownloadResult(getException(), offset);
    }

    /**
     * Constructor of DownloadTask to initialize the DownloadTask object.
     * This constructor requires storageReference, the HttpURLConnectionFactory object factory, user uri, length of
     * the offset, and token parameters.
     * If the target file exists, the offset must be equal to its length.
     *
     * @param reference The storage reference object.
     * @param factory The HttpURLConnectionFactory object.
     * @param uri Uri object from user.
     * @param offset The length from the beginning to the downloaded.
     * @param token Token to identify the downloaded object.
     * @throws IOException An I/O exception occurs.
     */
    public DownloadTask(
            StorageReference reference,
            HttpURLConnectionFactory factory,
            Uri uri,
            Long offset,
            String token)
            throws IOException {
        this.mContext = reference.getAGConnectInstance().getContext();
        if (mContext == null){
            throw new IllegalArgumentException("context == null");
        }
        this.reference = reference;
        this.factory = factory;
        this.fileSize = -1;
        // A null or negative offset is treated as a fresh download starting at byte 0.
        this.offset = (offset == null || offset < 0) ? 0 : offset;
        this.token = token;
        this.builder =
                new RequestConfig.Builder(mContext)
                        .setConnectTimeout((int)reference.getStorage().getMaxRequestTimeout())
                        .setReadTimeout((int)reference.getStorage().getMaxDownloadTimeout())
                        .setFollowRedirects(true)
                        .setUri(referenceConfig.buildRequestUri(reference, reference.getStorageUri()))
                        .build();

        // Loop budget for run(); each failed pass consumes one attempt from the network callback.
        retryTimes = reference.getStorage().getRetryTimes();
        outputFile = new File(uri.getPath());
        // Resuming is only allowed when the local file length matches the offset exactly, so
        // appended bytes line up with the requested range.
        if (outputFile.exists()){
            if (this.offset != outputFile.length()){
                Log.e(TAG, "offset error.");
                throw new IllegalArgumentException("offset error.");
            }
        }else { // The target file is deleted.
            // A positive offset with no local file cannot be resumed, because there is nothing to
            // append to.
            if (this.offset > 0) {
                Log.e(TAG, "the target file has been deleted. offset:" + offset);
                throw new IllegalArgumentException("the target file has been deleted. offset:" + offset);
            } else {
                // createNewFile returns false if the file appeared between the exists check and
                // this call; that case is rejected.
                if (!outputFile.createNewFile()){
                    Log.e(TAG, "The file already exists.");
                    throw new IllegalArgumentException("The file already exists.");
                }
            }
        }
    }

    /**
     * Parses the total size of the file to be downloaded from the response.
     *
     * @param httpRequest The AbstractHttpRequest object.
     */
    private void parseFileSize(AbstractHttpRequest httpRequest) {
        // The size is parsed once; later resumed requests keep the first value found.
        if (fileSize >= 0) {
            return;
        }
        // A full response (200) carries the whole object, so its content length is the total size.
        if (httpRequest.getStatusCode() == HttpURLConnection.HTTP_OK) {
            fileSize = httpRequest.getContentLength();
        }
        // A partial response (206) carries only the range, so the total comes from the part after
        // the slash. For "bytes 100-199/1000" the size is 1000.
        if (httpRequest.getStatusCode() == HttpURLConnection.HTTP_PARTIAL) {
            String contentRange = httpRequest.getHeaderValueByKey("Content-Range");
            if (contentRange != null) {
                String[] conRange = contentRange.split("/");
                // A malformed header leaves fileSize at -1 rather than guessing.
                if (conRange.length != 2) {
                    Log.e(TAG, "failed to read response");
                } else {
                    String strSize = conRange[1].substring(0, conRange[1].length());
                    fileSize = Long.parseLong(strSize);
                }
            }
        }
    }

    /**
     * To request a new builder to perform the download task and returns the created RequestConfig object.
     *
     * @return A RequestConfig object.
     */
    private RequestConfig refreshBuilder() {
        // A new config is built for each attempt so that current timeouts and the request URI are
        // used.
        return new RequestConfig.Builder(mContext)
                .setConnectTimeout((int)reference.getStorage().getMaxRequestTimeout())
                .setReadTimeout((int)reference.getStorage().getMaxDownloadTimeout())
                .setFollowRedirects(true)
                .setUri(referenceConfig.buildRequestUri(this.reference, reference.getStorageUri()))
                .build();
    }

    private void writeToFile(AbstractHttpRequest httpRequest, FileOutputStream outFile) throws IOException {
        // Counts down the bytes still expected in this response; the loop ends when it reaches
        // zero.
        long contentLength = httpRequest.getContentLength();
        InputStream is = null;
        byte[] buffer = new byte[8192];
        try {
            is = httpRequest.getStream();
            if (is == null) {
                return;
            }
            long lastTime = System.currentTimeMillis();
            while (contentLength > 0) {
                int readLen = is.read(buffer);
                // The stream ended before the expected content length was read.
                if (readLen < 0) {
                    break;
                }
                outFile.write(buffer, 0, readLen);
                contentLength -= readLen;
                // offset advances with every write, so a retry or resume requests the next
                // unwritten byte.
                offset += readLen;
                // A pause or cancel stops copying at once; the bytes already written stay counted
                // in offset.
                if (isStopState()) {
                    return;
                }
                long currentTime = System.currentTimeMillis();
                // Progress is reported at most once every 100 ms, except on the final chunk, which
                // is always reported.
                if (currentTime - lastTime < 100 && contentLength > 0) {
                    continue;
                }
                lastTime = currentTime;
                setInProgress();
            }
        } finally {
            httpRequest.close(is);
        }
    }

    /**
     * To obtain the total download size.
     *
     * @return the total download size.
     */
    public long getTotalBytes() {
        return fileSize;
    }

    @Override
    public void onCanceled() {
        setException(StorageException.fromErrorAndRequestId(StorageException.ERROR_CANCELED, requestId));
    }

    @Override
    public void onPaused() {
        setInPaused();
    }

    @Override
    public void resetState() {
        // Clears the error and state so the task can run again after a pause.
        mException = null;
        currentState.set(NOT_STARTED);
    }

    @Override
    public void run() {
        NetworkCallback networkCallback = new NetworkCallback(reference, retryTimes);
        IOException lastError = null;
        while (true) {
            // Each attempt asks for data from the current offset, so a retry continues where the
            // previous one stopped.
            AbstractHttpRequest httpRequest = new DownloadRequest(this.factory, refreshBuilder(), this.offset, token);
            FileOutputStream outFile = null;
            try {
                httpRequest.call(networkCallback);
                requestId = httpRequest.getTraceId();
                if (httpRequest.isSuccess()) {
                    networkCallback.onRequestSuccess();
                    String eTag = httpRequest.getHeaderValueByKey("ETag");
                    // An ETag that differs from the one seen earlier means the server file
                    // changed. The task resets to byte 0 and reschedules itself rather than
                    // appending mismatched data.
                    if (!TextUtils.isEmpty(eTag) && mETagCheck != null && (!mETagCheck.equals(eTag))) {
                        Log.e(TAG, "The file at the server has changed.  Restarting from the beginning.");
                        offset = 0;
                        fileSize = -1;
                        mETagCheck = null;
                        schedule();
                        break;
                    } else {
                        mETagCheck = eTag;
                        parseFileSize(httpRequest);
                        // Append only when resuming; a zero offset truncates any earlier content.
                        if (offset > 0) {
                            outFile = new FileOutputStream(outputFile, true);
                        } else {
                            outFile = new FileOutputStream(outputFile);
                        }
                        writeToFile(httpRequest, outFile);
                        if (isStopState()) {
                            break;
                        }
                    }
                } else {
                    Log.e(TAG, "request failed. code:" + httpRequest.getErrorCode());
                    // This error code, HTTP 429, or the last remaining attempt ends the task with
                    // an error instead of retrying.
                    if ((httpRequest.getErrorCode() == 131017)
                            || (httpRequest.getStatusCode() == 429)
                            || (networkCallback.retryCount <= 1)) {
                        setException(
                                StorageException.fromHttpCodeAndRequestId(
                                        httpRequest.getStatusCode(), httpRequest.getErrorCode(), requestId));
                        break;
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "failed to open file" + e);
                lastError = e;
            } finally {
                FileUtil.closeQuietly(outFile);
                httpRequest.close(outFile);
                httpRequest.disconnect();
            }
            // Success requires the request to have succeeded and offset to reach the parsed size.
            // If the size was never parsed it stays -1, so any successful pass counts as complete.
            if ((offset >= fileSize) && httpRequest.isSuccess()) {
                setInSucceed();
                break;
            }
            // Decrements the shared attempt budget; IO failures and short reads also consume an
            // attempt. Once it is used up the task fails with the last I/O error, or with an
            // unknown error after short reads.
            if (--networkCallback.retryCount <= 0) {
                setException(lastError != null ? StorageException.fromException(lastError)
                        : StorageException.fromErrorAndRequestId(StorageException.ERROR_UNKNOWN, requestId));
                break;
            }
        }
    }

    @Override
    public void schedule() {
        // Runs on the download pool; it is also used to restart after an ETag change.
        ThreadPools.getInstance().executeDownload(getRunnable());
    }

    /**
     * The class is used to define the object to store the file downloaded result.
     */
    public class DownloadResult extends TimePointStateBase {

        /**
         * A snapshot of offset taken when the result was created.
         */
        private final long bytesDownloaded;

        public DownloadResult(Exception error, long bytesDownloaded) {
            super(error);
            this.bytesDownloaded = bytesDownloaded;
        }

        /**
         * Obtains the number of downloaded bytes when the task is complete.
         *
         * @return The number of downloaded bytes when the task is complete.
         */
        public long getBytesTransferred() {
            return bytesDownloaded;
        }

        /**
         * Obtains the total number of bytes of the file to be downloaded.
         *
         * @return The total number of bytes of the file to be downloaded.
         */
        public long getTotalByteCount() {
            // Reads the task's current size, not a snapshot, so it can change after the result is
            // created.
            return getTotalBytes();
        }
    }
}
