package com.huawei.agconnect.cloud.storage.core;

import android.util.Log;

import com.huawei.agconnect.cloud.storage.core.net.AbstractHttpRequest;
import com.huawei.agconnect.cloud.storage.core.net.DeleteRequest;
import com.huawei.agconnect.cloud.storage.core.net.RequestConfig;
import com.huawei.agconnect.cloud.storage.core.net.common.NetworkCallback;
import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactory;
import com.huawei.agconnect.cloud.storage.internal.listener.StorageRequestTask;

import tasks.TaskCompletionSource;

/**
 * The object is used to delete the target file in the remote cloud space.
 */
public class DeleteFileTask extends StorageRequestTask<Void> {

    private static final String TAG = "DeleteFileTask";

    /**
     * Built once in the constructor, so a host recorded after construction is not used by this
     * task.
     */
    private RequestConfig builder;

    /**
     * Constructor of the DeleteFileTask object.
     *
     * @param reference The storage reference object.
     * @param factory The HttpURLConnectionFactory object.
     * @param taskSource The task source that gets a null result once the file is deleted.
     */
    public DeleteFileTask(StorageReference reference, HttpURLConnectionFactory factory,
        TaskCompletionSource taskSource) {
        super(reference, factory, taskSource);
        this.builder =
            requestBuilder.setUri(referenceConfig.buildRequestUri(reference, reference.getStorageUri())).build();
    }

    @Override
    public AbstractHttpRequest createHttpRequestClient() {
        return new DeleteRequest(factory, builder);
    }

    @Override
    public boolean scheduleRun(AbstractHttpRequest httpRequest, NetworkCallback callback) {
        try {
            httpRequest.call(callback);
            // Taken after every call, including failed ones, so an error can report the trace id.
            requestId = httpRequest.getTraceId();
            if (httpRequest.isSuccess()) {
                // The body of the answer carries nothing the caller needs.
                httpRequest.receiveResponse();
                httpRequest.completeTask(taskSource, null);
                return true;
            }
            Log.e(TAG, "request failed. code:" + httpRequest.getErrorCode());
        } finally {
            // Runs on success, on failure and when the call throws.
            disConnectClient(httpRequest);
        }
        // False is returned after a failed answer; true only after the task source got its result.
        return false;
    }
}
