/*
 * Uploads a local file or an in-memory byte array to cloud storage, taking one of two paths
 * depending on whether the metadata carries a SHA-256 hash. Without a hash, one UploadChunkRequest
 * streams the whole content from byte zero and is retried up to the storage retry count. With a
 * hash, each round may first ask the server through UploadStartRequest how many bytes it holds,
 * then streams the next chunk of at most 64 MiB from that point, until the final chunk's reply is
 * parsed. The readFrom methods advance the shared offset as they write, parseResponse overwrites
 * it from server replies, and progress, pause and cancel flow through the base task's state.
 */
package com.huawei.agconnect.cloud.storage.core;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.cloud.storage.internal.check.Preconditions;
import com.huawei.agconnect.cloud.storage.internal.executor.ThreadPools;
import com.huawei.agconnect.cloud.storage.internal.util.ArgumentUtil;
import com.huawei.agconnect.cloud.storage.internal.util.FileUtil;
import com.huawei.agconnect.cloud.storage.core.net.AbstractHttpRequest;
import com.huawei.agconnect.cloud.storage.core.net.RequestConfig;
import com.huawei.agconnect.cloud.storage.core.net.UploadChunkRequest;
import com.huawei.agconnect.cloud.storage.core.net.UploadStartRequest;
import com.huawei.agconnect.cloud.storage.core.net.common.NetworkCallback;
import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Indicates that a storage file is being uploaded to the server
 *
 *
 */
public class UploadTask extends StorageTask<UploadTask.UploadResult> {
    private static final String TAG = "UploadTask";

    // 64M
    private static final int DEFAULT_CHUNK_SIZE = 64 * 1024 * 1024;

    // 50GB
    private static final long MAX_CHUNKED_UPLOAD_SIZE_BYTES = 50 * 1024 * 1024 * 1024L;

    // 5GB
    private static final long MAX_NO_RESUME_UPLOAD_SIZE = 5 * 1024 * 1024 * 1024L;

    // used to construct request
    private RequestConfig builder;

    private long fileSize;
    /**
     * Next byte to send; it also serves as the transferred count in results, and server replies
     * can move it backwards or forwards.
     */
    private long offset;
    /**
     * Highest offset reached so far; while a resent range is still below it, the write loops skip
     * flushing, stop checks and progress until they catch up.
     */
    private long alreadyUploadSize;
    private File srcFile;
    /**
     * Set to an empty array by the file constructor; whether srcFile is null decides which source
     * readStream uses.
     */
    private byte[] srcBytes;
    private FileMetadata metadata;
    private FileMetadata destMetadata;
    /**
     * Never reassigned here, so every resumable request carries at most 64 MiB.
     */
    private int mCurrentChunkSize = DEFAULT_CHUNK_SIZE;
    private HttpURLConnectionFactory factory;
    /**
     * Trace id of the request currently streaming, attached to every error raised while sending.
     */
    private String requestId;

    /**
     * Constructor used to initialize base parameters.
     *
     * @param ref      StorageReference to use with upload.
     * @param factory  connection factory to obtain connection.
     * @param metadata meta data of upload file.
     * @param fileUri  local file uri to upload.
     * @param offset   is offset of upload task.
     */
    public UploadTask(StorageReference ref, HttpURLConnectionFactory factory,
        FileMetadata metadata, Uri fileUri, Long offset) {
        // The reference must be stored before refreshBuilder runs inside initParams, and fileSize
        // must be known before checkSize compares it with offset.
        initParams(ref, factory, metadata);
        if (fileUri != null) {
            srcFile = new File(fileUri.getPath());
            // A path that does not exist gives size 0, so only an offset of 0 passes checkSize.
            fileSize = srcFile.exists() ? srcFile.length() : 0;
            srcBytes = new byte[0];
        } else {
            fileSize = 0;
        }
        // A null or negative offset becomes 0, meaning a fresh upload rather than a resume.
        this.offset = (offset == null || offset < 0) ? 0 : offset;
        checkSize(fileUri);
    }

    /**
     * Constructor used to initialize base parameters.
     *
     * @param ref      StorageReference to use with upload.
     * @param factory  connection factory to obtain connection.
     * @param metadata meta data of upload file.
     * @param bytes    byte array to upload.
     * @param offset   is offset of upload task.
     */
    public UploadTask(StorageReference ref, HttpURLConnectionFactory factory,
        FileMetadata metadata, byte[] bytes, Long offset) {
        initParams(ref, factory, metadata);
        this.offset = (offset == null || offset < 0) ? 0 : offset;
        // A null array is uploaded as empty content; with a null Uri, checkSize gives it the
        // octet-stream content type.
        srcBytes = bytes == null ? new byte[0] : bytes;
        fileSize = srcBytes.length;
        checkSize(null);
    }

    @NonNull
    @Override
    public UploadResult timePointStateImpl() {
        // The result snapshot reports the live offset as bytes uploaded; destMetadata stays null
        // until a finalize reply is parsed.
        return new UploadResult(getException(), offset, destMetadata);
    }

    /**
     * Checks run in order: an offset past the end fails first, for example offset 10 with fileSize
     * 5, then the 50 GB cap, then the 5 GB cap when no hash is present (a 6 GB file without one is
     * rejected), then resuming from a nonzero offset requires a hash.
     */
    private void checkSize(Uri fileUri) {
        Preconditions.checkArgument(fileSize >= offset, "offset error.");
        if (fileSize > MAX_CHUNKED_UPLOAD_SIZE_BYTES) {
            throw new IllegalArgumentException("upload size over 50GB.");
        }
        if (isMetaShaValueEmpty() && fileSize > MAX_NO_RESUME_UPLOAD_SIZE) {
            throw new IllegalArgumentException("The file size without sha256 can't exceed 5GB.");
        }
        if (offset > 0) {
            Preconditions.checkArgument(metadata != null && !TextUtils.isEmpty(metadata.getSHA256Hash()),
                "This method setSHA256Hash of FileMetadata must be called for resumable upload.");
        }
        updateContentType(fileUri);
    }

    /**
     * Accepts null because request construction can fail before any request exists.
     */
    private void closeClient(AbstractHttpRequest httpRequest) {
        if (httpRequest != null) {
            httpRequest.disconnect();
        }
    }

    /**
     * Requires an initialized AGConnect context; alreadyUploadSize restarts at 0 for every new
     * task.
     */
    private void initParams(StorageReference ref, HttpURLConnectionFactory factory, FileMetadata metadata) {
        Context context = AGConnectInstance.getInstance().getContext();
        Preconditions.checkArgument(context != null, "context == null");
        this.reference = ref;
        this.factory = factory;
        this.metadata = metadata;
        refreshBuilder(context);
        this.retryTimes = this.reference.getStorage().getRetryTimes();
        this.alreadyUploadSize = 0L;
    }

    /**
     * Returns true once it has moved the task to succeeded or failed. It returns false when
     * retries ran out with bytes left and no recorded error, and the task state is then left
     * unchanged.
     */
    private boolean interruptOrContinue() {
        if (offset >= fileSize && mException == null) {
            setInSucceed();
            return true;
        } else if (mException != null) {
            // Error occurred, so we stop uploading.
            setException(mException);
            return true;
        }
        return false;
    }

    private boolean isMetaShaValueEmpty() {
        return metadata == null || TextUtils.isEmpty(metadata.getSHA256Hash());
    }

    /**
     * 308 is accepted alongside 2xx because a chunk that leaves the upload incomplete may be
     * answered with it.
     */
    private boolean isValidHttpResponseCode(int code) {
        return (code == 308 || (code >= 200 && code < 300));
    }

    /**
     * A "resumable" reply moves offset to the server's receiveBytes. A "finalize" reply marks the
     * upload complete and builds the stored file's metadata. An "upload" reply restarts from zero
     * with an invalid-response error. Any other status returns false with no error, and missing
     * keys or bad JSON record the parse exception.
     */
    private boolean parseResponse(String text) {
        try {
            JSONObject jsonObject = new JSONObject(text);
            if ("resumable".equalsIgnoreCase(jsonObject.getString("uploadStatus"))) {
                offset = Long.parseLong(jsonObject.getString("receiveBytes"));
                return true;
            }
            if ("finalize".equalsIgnoreCase(jsonObject.getString("uploadStatus"))) {
                offset = fileSize;
                destMetadata = new FileMetadata.Builder(reference, jsonObject.getString("fileInfo")).build();
                mException = null;
                return true;
            }
            if ("upload".equalsIgnoreCase(jsonObject.getString("uploadStatus"))) {
                Log.e(TAG, "upload!");
                offset = 0;
                alreadyUploadSize = 0L;
                mException = StorageException.fromErrorAndRequestId(StorageException.ERROR_SERVER_RSP_INVALID, requestId);
                return false;
            }
            return false;
        } catch (JSONException e) {
            Log.e(TAG, "parse failed.");
            mException = StorageException.fromException(e);
        }
        return false;
    }

    /**
     * A request counts as successful only when the status code is accepted and no exception was
     * captured during the call.
     */
    private boolean processResultValid(AbstractHttpRequest request) {
        int statusCode = request.getStatusCode();
        Exception exception = request.getException();
        return isValidHttpResponseCode(statusCode) && exception == null;
    }

    /**
     * Example of the length in chunk mode with a 100 MiB array: from offset 0 it sends 64 MiB, and
     * from 64 MiB the remaining 36 MiB. Without chunk mode it always sends everything from offset
     * to the end.
     */
    private void readFromByteArray(AbstractHttpRequest request, OutputStream outputStream, boolean isChunkMode)
        throws IOException {
        long len = isChunkMode ? Math.min(mCurrentChunkSize, fileSize - offset) : (fileSize - offset);
        requestId = request.getTraceId();
        // Moves the task to in-progress only the first time bytes are written in a round, because
        // uploadByShaValue resets the state to not-started before each chunk.
        currentState.compareAndSet(NOT_STARTED, IN_PROGRESS);
        try {
            long last = offset;
            long lastUpdateProgressTime = System.currentTimeMillis();
            long writeCount = 0;
            while (len > 0) {
                int readLen = 8192;
                readLen =
                    (int) Math.min(readLen, fileSize - offset);
                outputStream.write(srcBytes, (int) offset, readLen);
                offset += readLen;
                len -= readLen;
                // Counts only writes that reach new ground, so a flush happens on every 16th of
                // those, about every 128 KiB.
                if (alreadyUploadSize <= offset || last == 0) {
                    alreadyUploadSize = offset;
                } else {
                    continue;
                }
                if (writeCount % 16 == 0) {
                    outputStream.flush();
                }
                writeCount++;
                if (isStopState()) {
                    // A pause without a hash cannot be resumed later, so it is recorded as an
                    // error rather than left as a plain pause.
                    if (isPaused() && isMetaShaValueEmpty()) {
                        setException(StorageException.fromErrorAndRequestId(StorageException.ERROR_META_SHA_EMPTY, requestId));
                    }
                    return;
                }
                lastUpdateProgressTime = updateProgress(len, lastUpdateProgressTime);
            }
        } catch (SSLException e) {
            Log.e(TAG, "SSLException failed to send request.");
            setException(StorageException.fromErrorAndRequestId(StorageException.ERROR_NETWORK_UNAVAILABLE, requestId));
        } finally {
            // The output stream is closed even when writing stops early or throws.
            request.close(outputStream);
        }
    }

    /**
     * Same chunking, flushing and stop rules as readFromByteArray, but reads through a FileChannel
     * positioned at offset, so a resumed upload continues from the server's byte count.
     */
    private void readFromFile(AbstractHttpRequest request, OutputStream outputStream, boolean isChunkMode)
        throws IOException {
        requestId = request.getTraceId();
        currentState.compareAndSet(NOT_STARTED, IN_PROGRESS);
        FileInputStream fileInputStream = null;
        FileChannel channel = null;
        try {
            long writeCount = 0;
            long last = this.offset;
            fileInputStream = new FileInputStream(srcFile);
            channel = fileInputStream.getChannel();
            channel.position(offset);
            ByteBuffer byteBuffer = ByteBuffer.allocate(8192);
            long len = isChunkMode ? Math.min(mCurrentChunkSize, fileSize - offset) : (fileSize - offset);
            long lastUpdateProgressTime = System.currentTimeMillis();
            while (len > 0) {
                ((Buffer) byteBuffer).clear();
                int readLen = channel.read(byteBuffer);
                // The channel may fill less than the buffer, so only readLen bytes are written and
                // counted.
                outputStream.write(byteBuffer.array(), 0, readLen);
                len -= readLen;
                this.offset += readLen;
                if (alreadyUploadSize <= offset || last == 0) {
                    alreadyUploadSize = offset;
                } else {
                    continue;
                }
                if (writeCount % 16 == 0) {
                    outputStream.flush();
                }
                writeCount++;
                if (isStopState()) {
                    if (isPaused() && isMetaShaValueEmpty()) {
                        setException(StorageException.fromErrorAndRequestId(StorageException.ERROR_META_SHA_EMPTY, requestId));
                    }
                    break;
                }
                lastUpdateProgressTime = updateProgress(len, lastUpdateProgressTime);
            }
        } catch (SSLException e) {
            setException(StorageException.fromErrorAndRequestId(StorageException.ERROR_NETWORK_UNAVAILABLE, requestId));
            Log.e("AGC", "SSLException failed to send request.");
        } catch (FileNotFoundException e) {
            Log.e("AGC", "FileNotFoundException failed to send request.");
            setException(StorageException.fromErrorAndRequestId(StorageException.ERROR_FILE_ACCESS, requestId));
        } finally {
            // The channel, the input stream and the request's output are released in that order,
            // whether or not the loop finished.
            if (channel != null) {
                channel.close();
            }
            FileUtil.closeQuietly(fileInputStream);
            request.close(outputStream);
        }
    }

    /**
     * Timeouts come from the storage settings and are narrowed to int; the URI is rebuilt for the
     * current reference.
     */
    private void refreshBuilder(Context context) {
        RequestConfig.Builder configBuilder = new RequestConfig.Builder(context)
            .setConnectTimeout((int) reference.getStorage().getMaxRequestTimeout())
            .setReadTimeout((int) reference.getStorage().getMaxUploadTimeout())
            .setFollowRedirects(true);
        builder = configBuilder.setUri(referenceConfig
            .buildRequestUri(reference, reference.getStorageUri())).build();
    }

    /**
     * Asks the server for the upload's state. It returns true only when parseResponse accepts a
     * resumable or finalize reply. A failed call or empty body leaves its error in mException and
     * returns false, so the caller skips the chunk and uses up a retry.
     */
    private boolean refreshResume(NetworkCallback callback) {
        int retryTimes = callback.retryCount;
        AbstractHttpRequest request = null;
        try {
            request = new UploadStartRequest(factory, builder, fileSize, metadata);
            request.call(callback);
            if (!request.isSuccess()) {
                Log.e(TAG, "refreshResume fail retryTimes = " + retryTimes);
                mException = StorageException.fromHttpCodeAndRequestId(request.getStatusCode(),
                    request.getErrorCode(), requestId);
                return false;
            }
            request.receiveResponse();
            if (ArgumentUtil.isNullOrEmpty(request.getResponseText())) {
                Log.e(TAG, "refreshResume empty response retryTimes = " + retryTimes);
                mException = StorageException.fromErrorAndRequestId(StorageException.ERROR_SERVER_RSP_INVALID, requestId);
                return false;
            }
            return parseResponse(request.getResponseText());
        } finally {
            closeClient(request);
        }
    }

    /**
     * Returns true when the caller should stop without checking for success: null request, cancel,
     * failure or an exhausted retry. On success it sets retryCount to 0, which ends the caller's
     * loop, and parses the reply.
     */
    private boolean requestAndParseResult(AbstractHttpRequest request, NetworkCallback callback) {
        if (request == null) {
            return true;
        }
        request.call(callback);
        if (!request.isSuccess()) {
            // canceled or failed
            if (isCanceled() || isInFailed()) {
                return true;
            }

            // Error code 131017 and HTTP 429 are recorded at once and end retrying by zeroing the
            // count.
            if (request.getErrorCode() == 131017
                || request.getStatusCode() == 429) {
                setException(StorageException.fromHttpCodeAndRequestId(request.getStatusCode(),
                    request.getErrorCode(), requestId));
                callback.retryCount = 0;
            }
            // In other last retry we should save the error lastly.
            else if (callback.retryCount <= 1) {
                setException(StorageException.fromHttpCodeAndRequestId(request.getStatusCode(),
                    request.getErrorCode(), requestId));
            }
            return true;
        }
        callback.retryCount = 0;
        request.receiveResponse();
        parseResponse(request.getResponseText());
        return false;
    }

    private boolean shouldContinue() {
        // Thread.interrupted clears the interrupt flag, so the interruption survives only as the
        // recorded exception.
        if (Thread.interrupted()) {
            mException = new InterruptedException();
            return false;
        }
        if (isStopState()) {
            Log.e(TAG, "The status is invalid.");
            return false;
        }
        return true;
    }

    private void updateContentType(Uri fileUri) {
        // Only fills a missing content type. It asks the content resolver for a Uri, and falls
        // back to application/octet-stream for byte arrays or unknown types.
        if (metadata != null && ArgumentUtil.isNullOrEmpty(metadata.getContentType())) {
            Context context = reference.getStorage().getAgcInstance().getContext();
            String contentType = null;
            if (fileUri != null) {
                contentType = context.getContentResolver().getType(fileUri);
            }
            if (TextUtils.isEmpty(contentType)) {
                contentType = "application/octet-stream";
            }
            metadata.setContentType(contentType);
        }
    }

    private long updateProgress(long readLen, long lastUpdateProgressTime) {
        // Reports at most once per 100 ms, plus once when the remaining length reaches 0. Example:
        // with writes 30 ms apart, roughly every fourth write reports.
        if ((System.currentTimeMillis() - lastUpdateProgressTime) >= 100L || readLen <= 0) {
            lastUpdateProgressTime = System.currentTimeMillis();
            setInProgress();
        }
        return lastUpdateProgressTime;
    }

    private void uploadByEmptySha() {
        NetworkCallback callback = new NetworkCallback(reference, retryTimes);
        AbstractHttpRequest request = null;
        try {
            // Not chunked, so readStream sends from the current offset to the end; the override
            // first sets offset to 0.
            request = new UploadChunkRequest(factory, builder, fileSize, offset, metadata, false) {
                @Override
                public void readStream(OutputStream outputStream) throws IOException {
                    // The request is reused on a retry, which sends the whole content again.
                    offset = 0;
                    if (srcFile != null) {
                        readFromFile(this, outputStream, false);
                    } else {
                        readFromByteArray(this, outputStream, false);
                    }
                }
            };
        } catch (RuntimeException e) {
            Log.e(TAG, "failed to send request.");
            setException(e);
            request = null;
        } finally {
            closeClient(request);
        }
        boolean status;
        // Each pass uses up one retry. A success or a fatal code zeroes the count, so the
        // pre-decrement ends the loop.
        do {
            status = requestAndParseResult(request, callback);
        } while (--callback.retryCount > 0);
        closeClient(request);
        // A true status means the failure or cancellation was already recorded by
        // requestAndParseResult.
        if (status) {
            return;
        }
        // Success requires the parsed reply to have moved offset to the end, as a finalize reply
        // does, with no error outstanding.
        if (offset >= fileSize && getException() == null) {
            setInSucceed();
            return;
        }
        // A reply that asks to restart the upload, or that cannot be parsed, leaves its error in
        // mException; without a hash the upload cannot resume, so the task fails with it.
        if (mException != null) {
            setException(mException);
        }
    }

    private void uploadByShaValue() {
        NetworkCallback callback = new NetworkCallback(reference, retryTimes);
        AbstractHttpRequest request = null;
        do {
            if (!shouldContinue()) {
                return;
            }
            // On the first round from offset 0 there is nothing to resume. After any chunk, or
            // when built with an offset, the server's byte count is fetched first and replaces
            // offset.
            if (offset <= 0 || refreshResume(callback)) {
                // Rebuilds the request config when the previous request ended on a different URI
                // from the one configured.
                if ((request != null) && (!request.getUri().equals(builder.getUri()))) {
                    refreshBuilder(reference.getAGConnectInstance().getContext());
                }
                // Resetting to not-started lets the readFrom methods mark in-progress once this
                // chunk begins writing.
                currentState.set(NOT_STARTED);
                try {
                    request = new UploadChunkRequest(factory, builder, fileSize, offset, metadata, true) {
                        @Override
                        public void readStream(OutputStream outputStream) throws IOException {
                            if (srcFile != null) {
                                readFromFile(this, outputStream, true);
                            } else {
                                readFromByteArray(this, outputStream, true);
                            }
                        }
                    };
                    request.call(callback);
                    if (!processResultValid(request)) {
                        // Pause or cancel during streaming ends the upload here without recording
                        // a retry error.
                        if (isStopState()) {
                            return;
                        }
                        if (request.getException() instanceof SocketTimeoutException) {
                            Log.e("agc", "uploadFile retryTimes = " + callback.retryCount);
                            // In other last retry we should set the mException.
                            if (callback.retryCount <= 1) {
                                // A socket timeout on the last attempt is recorded with -2 for
                                // both status and error code.
                                mException = StorageException.fromHttpCodeAndRequestId(-2, -2, requestId);
                            }
                        } else {
                            Log.e("agc", "uploadFile retryTimes = " + callback.retryCount);
                            // In other last retry we should set the mException.
                            if (callback.retryCount <= 1) {
                                mException = StorageException.fromHttpCodeAndRequestId(request.getStatusCode(),
                                    request.getErrorCode(), requestId);
                            }
                        }
                        // Goes to the loop condition, which uses up one retry before the next
                        // round re-queries the server.
                        continue;
                    }
                    // A good chunk restores the full retry budget, so retries are counted per
                    // chunk and not per upload.
                    callback.retryCount = retryTimes;
                    // Only the final chunk's reply is read. For earlier chunks, the next round's
                    // refreshResume learns how far the server got.
                    if (offset >= fileSize) {
                        request.receiveResponse();
                        parseResponse(request.getResponseText());
                        break;
                    }
                } catch (RuntimeException e) {
                    Log.e(TAG, "failed to send request.");
                    // A runtime failure is kept in mException and the loop retries; only
                    // interruptOrContinue turns it into a failed task.
                    mException = StorageException.fromException(e);
                } finally {
                    closeClient(request);
                }
            }
        } while (--callback.retryCount > 0);
        // Settles the outcome after the loop: success when the end was reached cleanly, failure
        // when an error remains.
        if (interruptOrContinue()) {
            return;
        }
    }

    private void uploadFile() {
        // The presence of the hash, not the file size, picks the path; the size limits were
        // already enforced in checkSize.
        if (isMetaShaValueEmpty()) {
            uploadByEmptySha();
        } else {
            uploadByShaValue();
        }
    }

    public long getTotalByteCount() {
        return fileSize;
    }

    @Override
    public void onCanceled() {
        // Records cancellation with the trace id of the request that was streaming, if any.
        setException(StorageException.fromErrorAndRequestId(StorageException.ERROR_CANCELED, requestId));
    }

    @Override
    public void onPaused() {
        setInPaused();
    }

    @Override
    public void resetState() {
        // Clears the error and state but keeps offset and alreadyUploadSize, so a later run
        // continues from where the upload stopped.
        mException = null;
        currentState.set(NOT_STARTED);
    }

    @Override
    public void run() {
        uploadFile();
    }

    @Override
    public void schedule() {
        // Runs on the shared upload pool, and run then enters uploadFile.
        ThreadPools.getInstance().executeUpload(getRunnable());
    }

    /**
     * Holds the error, byte count and server metadata captured when the snapshot was taken.
     */
    public class UploadResult extends TimePointStateBase {
        private final long bytesUploaded;
        private final FileMetadata metadata;

        public UploadResult(Exception exception, long bytesUploaded, FileMetadata metadata) {
            super(exception);
            this.bytesUploaded = bytesUploaded;
            this.metadata = metadata;
        }

        public long getBytesTransferred() {
            return bytesUploaded;
        }

        public FileMetadata getMetadata() {
            return metadata;
        }

        public long getTotalByteCount() {
            // Reads the task's live total rather than a copy, unlike the other fields.
            return UploadTask.this.getTotalByteCount();
        }
    }
}
