/*
 * Fetches the metadata of one stored object and hands it to a TaskCompletionSource. The
 * constructor rejects the root and fixes the request configuration. createHttpRequestClient wraps
 * that configuration in a new MetadataRequest on each call, and scheduleRun sends it, turns the
 * JSON body into a FileMetadata and completes the task. scheduleRun returns true once it has
 * settled the task with a result or an error, and false when the server answered with a failure,
 * leaving the outcome to its caller.
 */
package com.huawei.agconnect.cloud.storage.core;

import android.util.Log;

import com.huawei.agconnect.cloud.storage.core.net.AbstractHttpRequest;
import com.huawei.agconnect.cloud.storage.core.net.MetadataRequest;
import com.huawei.agconnect.cloud.storage.core.net.RequestConfig;
import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactory;
import com.huawei.agconnect.cloud.storage.core.net.common.NetworkCallback;
import com.huawei.agconnect.cloud.storage.internal.listener.StorageRequestTask;
import com.huawei.agconnect.cloud.storage.internal.util.ArgumentUtil;

import tasks.TaskCompletionSource;

import org.json.JSONException;

/**
 * The object is used to obtain the object’s metadata.
 */
public class GetFileMetadataTask extends StorageRequestTask<FileMetadata> {

    private static final String TAG = "GetFileMetadataTask";

    private RequestConfig builder;

    /**
     * The constructor of GetFileMetadataTask.
     *
     * @param reference The storage reference object.
     * @param factory The HttpURLConnectionFactory object.
     * @param taskSource The task source object for Listener.
     */
    public GetFileMetadataTask(
            StorageReference reference,
            HttpURLConnectionFactory factory,
            TaskCompletionSource taskSource) {
        super(reference, factory, taskSource);

        // The check compares names only, so any reference whose name equals the root's name is
        // refused too, before a request configuration is built.
        if (reference.getRoot().getName().equals(reference.getName())) {
            throw new IllegalArgumentException("getMetadata() is not supported at the root bucket.");
        }
        this.builder =
                requestBuilder.setUri(referenceConfig.buildRequestUri(reference, reference.getStorageUri())).build();
    }

    @Override
    public AbstractHttpRequest createHttpRequestClient() {
        return new MetadataRequest(factory, builder, null);
    }

    @Override
    public boolean scheduleRun(AbstractHttpRequest httpRequest, NetworkCallback callback) {
        try {
            httpRequest.call(callback);
            requestId = httpRequest.getTraceId();
            if (httpRequest.isSuccess()) {
                httpRequest.receiveResponse();
                // A successful status with a null or empty body still fails the task as an invalid
                // server response, and counts as settled.
                if (ArgumentUtil.isNullOrEmpty(httpRequest.getResponseText())) {
                    Log.e(TAG, "empty response.");
                    this.taskSource.setException(
                            StorageException.fromErrorAndRequestId(StorageException.ERROR_SERVER_RSP_INVALID, requestId));
                    return true;
                }
                try {
                    // The builder takes bucket and path from the reference, not from the body;
                    // only the remaining fields and the custom metadata map come from the JSON.
                    FileMetadata fileMetaData =
                            new FileMetadata.Builder(reference, httpRequest.getResponseText()).build();
                    if (taskSource != null) {
                        httpRequest.completeTask(taskSource, fileMetaData);
                    }
                    return true;
                } catch (JSONException e) {
                    Log.e(TAG, "failed to parse text");
                    this.taskSource.setException(StorageException.fromException(e));
                    return true;
                }
            } else {
                Log.e(TAG, "request failed. code:" + httpRequest.getErrorCode());
            }
        } finally {
            // Runs on every path, including the early true returns, so the connection is released
            // whether the task succeeded or not.
            disConnectClient(httpRequest);
        }
        return false;
    }
}
