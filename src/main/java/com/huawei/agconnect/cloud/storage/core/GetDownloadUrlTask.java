package com.huawei.agconnect.cloud.storage.core;

import android.net.Uri;
import android.util.Log;

import com.huawei.agconnect.cloud.storage.core.net.AbstractHttpRequest;
import com.huawei.agconnect.cloud.storage.core.net.CreateTokenRequest;
import com.huawei.agconnect.cloud.storage.core.net.RequestConfig;
import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactory;
import com.huawei.agconnect.cloud.storage.core.net.common.NetworkCallback;
import com.huawei.agconnect.cloud.storage.internal.listener.StorageRequestTask;
import com.huawei.agconnect.cloud.storage.internal.util.ArgumentUtil;

import tasks.TaskCompletionSource;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The object is used to obtain the download URL of the target file in the remote cloud space.
 */
public class GetDownloadUrlTask extends StorageRequestTask<Uri> {

    private static final String TAG = "GetDownloadUrlTask";

    private RequestConfig builder;

    /**
     * Constructor of the GetDownloadUrlTask object.
     *
     * @param reference The storage reference object.
     * @param factory The HttpURLConnectionFactory object.
     * @param taskSource The task source object for Listener.
     */
    public GetDownloadUrlTask(
            StorageReference reference,
            HttpURLConnectionFactory factory,
            TaskCompletionSource taskSource) {
        super(reference, factory, taskSource);
        this.builder =
                requestBuilder.setUri(referenceConfig.buildRequestUri(reference, reference.getStorageUri())).build();
    }

    /**
     * Converts the response to JSONArray type and returns the public URL of the file.
     *
     * @param str This parameter has the response information from HTTP request.
     * @return The download URL object.
     * @throws JSONException The exception of JSON operation.
     */
    private Uri parseDownloadUrl(String str) throws JSONException {
        // The response is a JSON array of tokens; the last entry is used.
        JSONArray resJson = new JSONArray(str);
        if (resJson.length() > 0) {
            Uri.Builder uriBuilder = reference.getStorageUri().buildUpon();
            uriBuilder.appendQueryParameter(
                    "token", resJson.get(resJson.length() - 1).toString());
            return uriBuilder.build();
        }
        // An empty array yields a null URI, which is still passed to completeTask.
        return null;
    }

    @Override
    public AbstractHttpRequest createHttpRequestClient() {
        return new CreateTokenRequest(factory, builder);
    }

    @Override
    public boolean scheduleRun(AbstractHttpRequest httpRequest, NetworkCallback callback) {
        try {
            httpRequest.call(callback);
            requestId = httpRequest.getTraceId();
            if (httpRequest.isSuccess()) {
                httpRequest.receiveResponse();
                // An empty body fails the task with code 11013 instead of being parsed.
                if (ArgumentUtil.isNullOrEmpty(httpRequest.getResponseText())) {
                    Log.e(TAG, "empty response.");
                    this.taskSource.setException(
                            StorageException.fromErrorAndRequestId(StorageException.ERROR_SERVER_RSP_INVALID, requestId));
                    // true tells the caller the request is finished and must not be retried.
                    return true;
                }
                try {
                    Uri result = parseDownloadUrl(httpRequest.getResponseText());
                    if (taskSource != null) {
                        httpRequest.completeTask(taskSource, result);
                    }
                    return true;
                } catch (JSONException e) {
                    Log.e(TAG, "response error.");
                    this.taskSource.setException(StorageException.fromException(e));
                    return true;
                }

            } else {
                Log.e(TAG, "request failed. code:" + httpRequest.getErrorCode());
            }
        } finally {
            disConnectClient(httpRequest);
        }
        // false means the request failed and the caller may retry it.
        return false;
    }
}
