/*
 * Requests one page of the listing below a reference's path and delivers it as a ListResult. The
 * constructor derives a base URI and stores the page marker and page size. Each scheduleRun call
 * adds the query parameters to a fresh QueryRequest from createHttpRequestClient, sends it, parses
 * the JSON body and completes the task source. It returns true once the task is settled with a
 * result or an error, and false when the server answered with a failure. The last request id,
 * error code and parsed result are kept in fields between runs.
 */
package com.huawei.agconnect.cloud.storage.core;

import android.net.Uri;
import android.util.Log;

import com.huawei.agconnect.cloud.storage.core.net.AbstractHttpRequest;
import com.huawei.agconnect.cloud.storage.core.net.QueryRequest;
import com.huawei.agconnect.cloud.storage.core.net.RequestConfig;
import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactory;
import com.huawei.agconnect.cloud.storage.core.net.common.NetworkCallback;
import com.huawei.agconnect.cloud.storage.internal.listener.StorageRequestTask;
import com.huawei.agconnect.cloud.storage.internal.util.ArgumentUtil;
import com.huawei.agconnect.cloud.storage.internal.util.UrlEncoder;

import tasks.TaskCompletionSource;

import java.util.List;

import org.json.JSONException;

/**
 * The object is used to list the file information in the remote cloud space.
 */
public class GetObjectListTask extends StorageRequestTask<ListResult> {

    private static final String TAG = "GetObjectListTask";

    private String marker;
    private String maxRecords;
    private ListResult result;
    private int errorCode;
    private RequestConfig builder;

    /**
     * Constructor of GetObjectListTask.
     *
     * @param reference The storage reference object.
     * @param factory The HttpURLConnectionFactory object.
     * @param taskSource The task source object for Listener.
     * @param marker The marker of the page to list from.
     * @param maxRecords The maximum number of records to list.
     */
    public GetObjectListTask(
            StorageReference reference,
            HttpURLConnectionFactory factory,
            TaskCompletionSource taskSource,
            String marker,
            String maxRecords) {
        super(reference, factory, taskSource);

        // The object path is cut off the request URI here, because the path to list travels in the
        // prefix parameter instead.
        this.builder =
                requestBuilder
                        .setUri(getListUri(referenceConfig.buildRequestUri(reference, reference.getStorageUri())))
                        .build();
        this.marker = marker;
        this.maxRecords = maxRecords;
    }

    /**
     * Composes the URL from the scheme, the authority and the first two path segments.
     *
     * @param uri This parameter has the URL to be modified.
     * @return The composed URL.
     */
    private Uri getListUri(Uri uri) {
        List<String> encodedPathSegments = uri.getPathSegments();
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(uri.getScheme());
        uriBuilder.encodedAuthority(uri.getAuthority());
        uriBuilder.appendEncodedPath(encodedPathSegments.get(0));
        uriBuilder.appendEncodedPath(encodedPathSegments.get(1));
        return uriBuilder.build();
    }

    @Override
    public AbstractHttpRequest createHttpRequestClient() {
        return new QueryRequest(factory, builder);
    }

    @Override
    public boolean scheduleRun(AbstractHttpRequest httpRequest, NetworkCallback callback) {
        try {
            // With "/" as the delimiter, the response splits entries into commonPrefixes and
            // contents, which ListResult.Builder turns into the directory and file lists.
            httpRequest.addRequestParams("prefix", UrlEncoder.normalizePath(reference.getPath()));
            httpRequest.addRequestParams("delimiter", "/");
            // A null marker is sent as an empty string, so the parameter is always present.
            httpRequest.addRequestParams("marker", marker == null ? "" : marker);
            httpRequest.addRequestParams("max-keys", String.valueOf(maxRecords));
            httpRequest.call(callback);
            requestId = httpRequest.getTraceId();
            // Read before the success check so that the failure branch can log it.
            errorCode = httpRequest.getErrorCode();
            if (httpRequest.isSuccess()) {
                httpRequest.receiveResponse();
                if (ArgumentUtil.isNullOrEmpty(httpRequest.getResponseText())) {
                    Log.e(TAG, "empty response.");
                    this.taskSource.setException(
                            StorageException.fromErrorAndRequestId(StorageException.ERROR_SERVER_RSP_INVALID, requestId));
                    return true;
                }
                try {
                    ListResult fileListResult =
                            new ListResult.Builder(reference, httpRequest.getResponseText()).build();
                    this.result = fileListResult;
                    if (taskSource != null) {
                        httpRequest.completeTask(taskSource, fileListResult);
                    }
                    return true;
                } catch (JSONException e) {
                    Log.e(TAG, "failed to parse text");
                    this.taskSource.setException(StorageException.fromException(e));
                    return true;
                }
            } else {
                Log.e(TAG, "request failed. code:" + errorCode);
            }
        } finally {
            // Closes the connection on every return path, including the early true returns.
            httpRequest.disconnect();
        }
        // Only a non-success status reaches this point.
        return false;
    }
}
