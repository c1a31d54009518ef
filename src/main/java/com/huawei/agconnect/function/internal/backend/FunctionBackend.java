/*
 * Sends one function invocation to the gateway and adapts the reply for callers. invokeFunction
 * reads the project identifiers from the instance's options and builds a FunctionRequest with the
 * payload. It posts the request with access and client tokens, a JSON body adapter and the
 * caller's timeout. The reply is relayed through a separate completion source on a shared pool, so
 * success yields the response string and a failure becomes an AGCFunctionException.
 */
package com.huawei.agconnect.function.internal.backend;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.common.api.BackendService;
import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.exception.AGCException;
import com.huawei.agconnect.function.AGCFunctionException;
import com.huawei.agconnect.https.Adapter;
import com.huawei.agconnect.https.adapter.JsonBodyAdapterFactory;

import tasks.OnCompleteListener;
import tasks.ResultTask;
import tasks.TaskCompletionSource;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 函数调用服务实现类
 *
 */
public class FunctionBackend {

    private static final String TAG = "FunctionBackend";

    private static final Adapter.Factory jsonFactory = new JsonBodyAdapterFactory();

    /**
     * Shared by every invocation in the process, so at most three completion callbacks run at
     * once.
     */
    private static final Executor callbackExecutor = Executors.newFixedThreadPool(3);

    public static <T> ResultTask invokeFunction(String functionName, T data, TimeoutConfig timeoutConfig,
                                                AGConnectInstance connectInstance) {
        Logger.d(TAG, "sendRequest");
        final TaskCompletionSource<String> completionSource = new TaskCompletionSource<>();

        // These two values form the service path segment of the request URL.
        String cpId = connectInstance.getOptions().getString("client/cp_id");
        String productId = connectInstance.getOptions().getString("client/product_id");

        FunctionRequest request = new FunctionRequest(cpId, productId, functionName);
        request.setBody(data);
        // The timeout and its unit are read here once, so changing the TimeoutConfig afterwards
        // does not affect a request already sent.
        BackendService.sendRequest(request, BackendService.POST, String.class, new BackendService.Options
                .Builder()
                .accessToken(true).accessTokenExtra(true).accessTokenType(BackendService.AccessTokenType.EXPECT)
                .clientToken(true).factory(jsonFactory).timeout(timeoutConfig.getTimeout()).timeUnit(
                        timeoutConfig.getTimeUnit()).app(connectInstance).build())
                .addOnCompleteListener(callbackExecutor, new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(ResultTask<String> task) {
                        Logger.d(TAG, "sendFunctionRequest");
                        if (task.isSuccessful()) {
                            Logger.d(TAG, "onSuccess");
                            completionSource.setResult(task.getResult());
                        } else {
                            Logger.w(TAG, "onFail");
                            Exception e = task.getException();
                            AGCFunctionException ex;
                            // An AGCException keeps its own message and code, while any other
                            // exception keeps only its message and gets code -1.
                            if (e instanceof AGCException) {
                                ex = new AGCFunctionException(((AGCException) e).getErrMsg(),
                                        ((AGCException) e).getCode());
                            } else {
                                ex = new AGCFunctionException(e.getMessage(), -1);
                            }
                            completionSource.setException(ex);
                        }
                    }
                });
        return completionSource.getTask();
    }
}
