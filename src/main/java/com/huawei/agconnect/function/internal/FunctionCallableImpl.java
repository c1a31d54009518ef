/*
 * Adapts a named cloud function to the FunctionCallable contract. Each call passes the payload,
 * the stored timeout and the connect instance to FunctionBackend. The backend's string result is
 * then wrapped in a FunctionResultImpl on a new task. The timeout lives in one TimeoutConfig per
 * instance, so setting it affects every later call made through that object.
 */
package com.huawei.agconnect.function.internal;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.function.FunctionCallable;
import com.huawei.agconnect.function.internal.backend.FunctionBackend;
import com.huawei.agconnect.function.internal.backend.TimeoutConfig;

import tasks.OnCompleteListener;
import tasks.ResultTask;
import tasks.TaskCompletionSource;
import tasks.TaskExecutors;

import java.util.concurrent.TimeUnit;

/**
 * FunctionCallable的实现类
 *
 */
public class FunctionCallableImpl implements FunctionCallable {

    private final String functionName;

    private final AGConnectInstance connectInstance;

    /**
     * Read when each request is built, so a change made before a call applies to that call; it
     * starts at 70 seconds.
     */
    private final TimeoutConfig timeoutConfig = new TimeoutConfig();

    public FunctionCallableImpl(AGConnectInstance connectInstance, String functionName) {
        this.functionName = functionName;
        this.connectInstance = connectInstance;
    }

    @Override
    public ResultTask call() {
        // A no-argument call sends a null body.
        return call(null);
    }

    @Override
    public <T> ResultTask call(T data) {
        return invoke(data);
    }

    @Override
    public FunctionCallable clone(long timeout, TimeUnit timeUnit) {
        // Updates this instance's own timeout and returns the same object rather than a new one.
        this.timeoutConfig.setTimeout(timeout, timeUnit);
        return this;
    }

    @Override
    public long getTimeout() {
        return timeoutConfig.getTimeout();
    }

    @Override
    public void setTimeout(long timeout, TimeUnit timeUnit) {
        timeoutConfig.setTimeout(timeout, timeUnit);
    }

    private <T> ResultTask invoke(T data) {
        // A second completion source is needed because the backend task carries a raw String,
        // while callers receive a FunctionResultImpl wrapping it.
        final TaskCompletionSource<FunctionResultImpl> completionSource = new TaskCompletionSource<>();
        // The immediate executor runs the conversion on the thread that completes the backend
        // task.
        FunctionBackend.invokeFunction(functionName, data, timeoutConfig, connectInstance)
                .addOnCompleteListener(TaskExecutors.immediate(), new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(ResultTask<String> task) {
                        if (task.isSuccessful()) {
                            FunctionResultImpl resultImpl = new FunctionResultImpl();
                            resultImpl.setValue(task.getResult());
                            completionSource.setResult(resultImpl);
                        } else {
                            // Failures pass through unchanged, so callers see the
                            // AGCFunctionException built by FunctionBackend.
                            completionSource.setException(task.getException());
                        }
                    }
                });
        return completionSource.getTask();
    }

}
