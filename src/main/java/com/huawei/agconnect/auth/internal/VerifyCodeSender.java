/*
 * Requests verify codes for an email address or a phone number and reports the server's shortest
 * send interval and validity period, either as a task or through a callback. Every entry point
 * builds one VerifyCodeRequest with one of email or phone set and the other null. The callback
 * variants are thin wrappers over the task path in sendVerifyCodeRequest. Phone numbers are joined
 * from country code and number by AuthHelper.formatPhone before sending. The only state is the
 * class's own AuthBackend.
 */
package com.huawei.agconnect.auth.internal;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.auth.AGCAuthException;
import com.huawei.agconnect.auth.VerifyCodeResult;
import com.huawei.agconnect.auth.VerifyCodeSettings;
import com.huawei.agconnect.auth.internal.server.AuthBackend;
import com.huawei.agconnect.auth.internal.server.request.VerifyCodeRequest;
import com.huawei.agconnect.auth.internal.server.response.VerifyCodeResponse;
import com.huawei.agconnect.auth.internal.util.AuthHelper;

import tasks.OnFailureListener;
import tasks.OnSuccessListener;
import tasks.ResultTask;
import tasks.TaskCompletionSource;
import tasks.TaskExecutors;

public class VerifyCodeSender {
    /**
     * Built from the instance given to the constructor and used for every request this class
     * sends.
     */
    private AuthBackend backend;

    public VerifyCodeSender(AGConnectInstance instance) {
        backend = new AuthBackend(instance);
    }

    public ResultTask<VerifyCodeResult> requestEmailVerifyCode(String email,
            VerifyCodeSettings settings) {
        // The email is passed as given. Its emptiness is not checked here, only settings.
        VerifyCodeRequest request = buildVerifyCodeRequest(email, null, settings);
        return sendVerifyCodeRequest(request);
    }

    public ResultTask<VerifyCodeResult> requestPhoneVerifyCode(String countryCode, String phoneNumber,
                                                               VerifyCodeSettings settings) {
        // Country code and number are joined into one phone string, and email is left null.
        VerifyCodeRequest request = buildVerifyCodeRequest(null, AuthHelper.formatPhone(countryCode, phoneNumber),
                settings);
        return sendVerifyCodeRequest(request);
    }

    public void requestEmailVerifyCodeWithCallback(String email,
            VerifyCodeSettings settings, VerifyCodeSettings.OnVerifyCodeCallBack callback) {
        VerifyCodeRequest request = buildVerifyCodeRequest(email, null, settings);
        // The settings check in buildVerifyCodeRequest runs before the callback check, so a null
        // settings throws first even when the callback is also null.
        dispatchVerifyCodeRequest(request, callback);
    }

    public void requestPhoneVerifyCodeWithCallback(String countryCode, String phoneNumber,
                                                   VerifyCodeSettings settings, VerifyCodeSettings.OnVerifyCodeCallBack callback) {
        VerifyCodeRequest request = buildVerifyCodeRequest(null, AuthHelper.formatPhone(countryCode,
                phoneNumber), settings);
        dispatchVerifyCodeRequest(request, callback);
    }

    private VerifyCodeRequest buildVerifyCodeRequest(String email, String phone, VerifyCodeSettings settings) {
        // Thrown synchronously, before any task exists, so callers of the task variants get an
        // exception rather than a failed task.
        if (settings == null) {
            throw new IllegalArgumentException("invalid verifyCodeSettings.");
        }
        final VerifyCodeRequest request = new VerifyCodeRequest();
        // Both setters are always called, so the unused channel is explicitly null.
        request.setEmail(email);
        request.setPhone(phone);
        // Action and language are copied from settings as they are.
        request.setAction(settings.getAction());
        request.setLang(settings.getLang());
        // zero means no interval was configured
        if (settings.getSendInterval() != 0) {
            request.setSendInterval(settings.getSendInterval());
        }
        return request;
    }

    private void dispatchVerifyCodeRequest(final VerifyCodeRequest request,
                                           final VerifyCodeSettings.OnVerifyCodeCallBack callback) {
        // Checked before sendVerifyCodeRequest runs, so a null callback sends nothing.
        if (callback == null) {
            throw new IllegalArgumentException("callback can not be null.");
        }
        // Callbacks are delivered on the main thread through TaskExecutors.defaultExecutor(), the
        // same executor the internal listeners in sendVerifyCodeRequest get, as they name none.
        sendVerifyCodeRequest(request).addOnSuccessListener(TaskExecutors.defaultExecutor(), new OnSuccessListener<VerifyCodeResult>() {
            @Override
            public void onSuccess(VerifyCodeResult verifyCodeResult) {
                // Unpacks the result into the two values the callback takes.
                callback.onVerifySuccess(verifyCodeResult.getShortestInterval(), verifyCodeResult.getValidityPeriod());
            }
        }).addOnFailureListener(TaskExecutors.defaultExecutor(), new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onVerifyFailure(e);
            }
        });
    }

    private ResultTask<VerifyCodeResult> sendVerifyCodeRequest(VerifyCodeRequest request) {
        final TaskCompletionSource<VerifyCodeResult> source = new TaskCompletionSource<>();
        // These listeners are added without an executor argument, unlike the auth methods, which
        // pass TaskExecutors.background().
        backend.post(request, VerifyCodeResponse.class)
                .addOnSuccessListener(
                        new OnSuccessListener<VerifyCodeResponse>() {
                            @Override
                            public void onSuccess(VerifyCodeResponse result) {
                                if (result.isSuccess()) {
                                    // Success carries the shortest interval and the validity
                                    // period from the response. A response with isSuccess false
                                    // becomes an AGCAuthException built from it.
                                    source.setResult(new VerifyCodeResult(result.getShortestInterval(),
                                            result.getValidityPeriod()));
                                } else {
                                    AGCAuthException authException =
                                            new AGCAuthException(result);
                                    source.setException(authException);
                                }
                            }
                        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // The post task's exception is forwarded unchanged.
                        source.setException(e);
                    }
                });

        return source.getTask();
    }
}
