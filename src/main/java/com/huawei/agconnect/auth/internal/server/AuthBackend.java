package com.huawei.agconnect.auth.internal.server;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.common.api.BackendService;
import com.huawei.agconnect.common.api.BaseRequest;
import com.huawei.agconnect.https.Adapter;
import com.huawei.agconnect.https.adapter.JsonBodyAdapterFactory;

import tasks.ResultTask;

/**
 * Posts auth requests to the gateway of one instance, with its client id and client token, and
 * reads the JSON answer into the given class.
 */
public class AuthBackend {
    /**
     * One factory serves every request; it parses the JSON answer into the class passed to post.
     */
    private static final Adapter.Factory JSON_FACTORY = new JsonBodyAdapterFactory();

    private final AGConnectInstance instance;

    public AuthBackend(AGConnectInstance instance) {
        this.instance = instance;
    }

    /**
     * Posts the request.
     *
     * @param request the request
     * @param responseType the class of the answer
     * @return the answer; a transport or HTTP failure fails the task
     */
    public <R> ResultTask<R> post(BaseRequest request, Class<R> responseType) {
        // clientToken(true) adds the client token and app(instance) picks this instance's gateway.
        // A server error code still completes the task, so callers check BaseResponse.isSuccess.
        return BackendService.sendRequest(request, BackendService.POST, responseType, new BackendService.Options.Builder()
            .clientToken(true).factory(JSON_FACTORY).app(instance).build());
    }
}
