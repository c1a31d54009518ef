/*
 * Sends a metadata update for a storage reference and turns the server's reply into a FileMetadata
 * that completes the caller's task. The constructor fixes the request URI from the reference.
 * createHttpRequestClient wraps the caller's metadata in a MetadataRequest. scheduleRun executes
 * that request and parses the response.
 */
package com.huawei.agconnect.cloud.storage.core;

import android.util.Log;

import com.huawei.agconnect.cloud.storage.internal.listener.StorageRequestTask;
import com.huawei.agconnect.cloud.storage.internal.util.ArgumentUtil;
import com.huawei.agconnect.cloud.storage.core.net.common.NetworkCallback;
import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactory;
import com.huawei.agconnect.cloud.storage.core.net.MetadataRequest;
import com.huawei.agconnect.cloud.storage.core.net.RequestConfig;
import com.huawei.agconnect.cloud.storage.core.net.AbstractHttpRequest;

import tasks.TaskCompletionSource;

import org.json.JSONException;

public class UpdateFileMetadataTask extends StorageRequestTask<FileMetadata> {

    private static final String TAG = "UpdateFileMetadataTask";

    /**
     * Metadata supplied by the caller, handed unchanged to each MetadataRequest this task creates.
     */
    private FileMetadata srcMetadata;

    /**
     * Metadata parsed from the server response, set only after a non-empty reply parses.
     */
    private FileMetadata metadata;

    private RequestConfig builder;

    public UpdateFileMetadataTask(StorageReference ref, HttpURLConnectionFactory netFactory, FileMetadata metadata, TaskCompletionSource rstTask) {
        super(ref, netFactory, rstTask);
        // The request configuration is built once here, so every client this task creates targets
        // the same URI.
        builder = this.requestBuilder.setUri(this.referenceConfig.buildRequestUri(ref, ref.getStorageUri())).build();
        srcMetadata = metadata;
    }

    @Override
    public AbstractHttpRequest createHttpRequestClient() {
        return new MetadataRequest(this.factory, this.builder, this.srcMetadata);
    }

    /**
     * Returns true once the outcome is recorded on the task, whether as a result, an empty reply
     * or a parse error; returns false when the request itself failed, recording nothing.
     */
    @Override
    public boolean scheduleRun(AbstractHttpRequest netClient, NetworkCallback callback) {
        try {
            netClient.call(callback);
            // The trace id is read before the success check so an empty-reply error can carry it.
            this.requestId = netClient.getTraceId();
            if (netClient.isSuccess()) {
                netClient.receiveResponse();
                String content = netClient.getResponseText();
                if (ArgumentUtil.isNullOrEmpty(content)) {
                    Log.e(TAG, "empty response.");
                    this.taskSource.setException(StorageException.fromErrorAndRequestId(StorageException.ERROR_SERVER_RSP_INVALID, this.requestId));
                    return true;
                }
                try {
                    this.metadata = new FileMetadata.Builder(this.reference, content).build();
                    if (this.taskSource != null) {
                        netClient.completeTask(this.taskSource, this.metadata);
                    }
                    return true;
                } catch (JSONException e) {
                    Log.e(TAG, "failed to parse text");
                    this.taskSource.setException(StorageException.fromException(e));
                    return true;
                }
            } else {
                Log.e(TAG, "request failed. code:" + netClient.getErrorCode());
                return false;
            }
        } finally {
            // Runs on every return path, and also when call or receiveResponse throws, so the
            // connection is always released.
            this.disConnectClient(netClient);
        }
    }
}
