package com.huawei.agconnect.cloud.storage.internal.listener;

import android.content.Context;

import com.huawei.agconnect.cloud.storage.core.StorageException;
import com.huawei.agconnect.cloud.storage.core.StorageReference;
import com.huawei.agconnect.cloud.storage.core.net.AbstractHttpRequest;
import com.huawei.agconnect.cloud.storage.core.net.RequestConfig;
import com.huawei.agconnect.cloud.storage.core.net.common.NetworkCallback;
import com.huawei.agconnect.cloud.storage.core.net.common.ReferenceConfig;
import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactory;

import tasks.TaskCompletionSource;

/**
 * Base task used to asynchronously execute storage web HTTP requests
 *
 */
public abstract class StorageRequestTask<TResult> implements Runnable {
    protected StorageReference reference;
    protected String requestId;
    protected HttpURLConnectionFactory factory;
    protected TaskCompletionSource taskSource;
    protected ReferenceConfig referenceConfig;
    protected RequestConfig.Builder requestBuilder;
    protected int retryTimes;

    /**
     * Timeouts are long values cast to int for the request config, and redirects are always
     * followed.
     */
    public StorageRequestTask(StorageReference reference, HttpURLConnectionFactory factory,
                              TaskCompletionSource taskSource) {
        Context context = reference.getAGConnectInstance().getContext();
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        this.reference = reference;
        this.factory = factory;
        this.taskSource = taskSource;
        this.referenceConfig = ReferenceConfig.getInstance();
        this.requestBuilder = new RequestConfig.Builder(context).setConnectTimeout((int)
                reference.getStorage().getMaxRequestTimeout()).setReadTimeout((int) reference.getStorage()
                .getMaxDownloadTimeout())
                .setFollowRedirects(true);
        this.retryTimes = this.reference.getStorage().getRetryTimes();
    }

    @Override
    public void run() {
        NetworkCallback callback = new NetworkCallback(reference, retryTimes);
        AbstractHttpRequest client = createHttpRequestClient();
        boolean finished;
        for (; ; ) {
            finished = scheduleRun(client, callback);

            if (finished) {
                break;
            }

            int errorCode = client.getErrorCode();
            int statusCode = client.getStatusCode();

            // If error is not retry, stop continue.
            if (errorCode == 131017 || statusCode == 429) {
                taskSource.setException(StorageException.fromHttpCodeAndRequestId(client.getStatusCode(), errorCode, requestId));
                break;
            }

            // Check AbstractHttpRequest error code, and retry action is terminated, when the number
            //      of retries reaches maximum
            if (callback.remainingRetries > 1) {
                callback.remainingRetries--;
                if (callback.remainingRetries <= 0) {
                    break;
                }
            } else {
                taskSource.setException(StorageException.fromHttpCodeAndRequestId(client.getStatusCode(), errorCode, requestId));
                break;
            }
        }
    }

    /**
     * @param client   AbstractHttpRequest client used to connect
     * @param callback callback object to receive progress and resume callbacks on
     * @return true when the request has finished and needs no retry
     */
    public abstract boolean scheduleRun(AbstractHttpRequest client, NetworkCallback callback);

    /**
     * Creates a {@link AbstractHttpRequest} for communication with the storage web API.
     */
    public abstract AbstractHttpRequest createHttpRequestClient();

    /**
     * Disconnect HTTP request client
     *
     * @param client AbstractHttpRequest Client
     */
    public void disConnectClient(AbstractHttpRequest client) {
        if (client != null) {
            client.disconnect();
        }
    }

}
