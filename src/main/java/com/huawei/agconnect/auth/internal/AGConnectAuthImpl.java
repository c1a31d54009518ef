/*
 * Implements the auth service for one AGConnectInstance. Account creation, credential and
 * anonymous sign-in, password reset and deletion each build a server request, post it through
 * AuthBackend and complete a TaskCompletionSource from the response. The shared state is a
 * CurrentUserHolder. Successful sign-ins and creations store a new AGConnectDefaultUser there
 * before completing their task, and sign-out and deletion clear it, so getCurrentUser already
 * shows the outcome when the caller's listeners run. Provider logins go through an AuthApi
 * component that hands back a credential, which is then signed in like any other. Verify-code
 * requests are passed on to VerifyCodeSender.
 */
package com.huawei.agconnect.auth.internal;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.annotation.Singleton;
import com.huawei.agconnect.api.AGConnectApi;
import com.huawei.agconnect.auth.AGCAuthException;
import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectAuthCredential;
import com.huawei.agconnect.auth.AGConnectUser;
import com.huawei.agconnect.auth.EmailUser;
import com.huawei.agconnect.auth.PhoneUser;
import com.huawei.agconnect.auth.SignInResult;
import com.huawei.agconnect.auth.VerifyCodeResult;
import com.huawei.agconnect.auth.VerifyCodeSettings;
import com.huawei.agconnect.auth.api.AuthApi;
import com.huawei.agconnect.auth.api.AuthLoginListener;
import com.huawei.agconnect.auth.internal.credential.AbstractAuthCredential;
import com.huawei.agconnect.auth.internal.credential.AbstractSimpleAuthCredential;
import com.huawei.agconnect.auth.internal.server.AuthBackend;
import com.huawei.agconnect.auth.internal.server.request.AuthRequest;
import com.huawei.agconnect.auth.internal.server.request.CredentialSignInRequest;
import com.huawei.agconnect.auth.internal.server.request.AnonymousSignInRequest;
import com.huawei.agconnect.auth.internal.server.request.CreateUserRequest;
import com.huawei.agconnect.auth.internal.server.request.DeleteUserRequest;
import com.huawei.agconnect.auth.internal.server.request.ResetPasswordRequest;
import com.huawei.agconnect.auth.internal.server.request.RevokeTokenRequest;
import com.huawei.agconnect.auth.internal.server.response.AnonymousSignInResponse;
import com.huawei.agconnect.auth.internal.server.response.CreateUserResponse;
import com.huawei.agconnect.auth.internal.server.response.DeleteUserResponse;
import com.huawei.agconnect.auth.internal.server.response.ResetPasswordResponse;
import com.huawei.agconnect.auth.internal.server.response.RevokeTokenResponse;
import com.huawei.agconnect.auth.internal.server.response.SignInResponse;
import com.huawei.agconnect.auth.internal.session.AaidCollectSetting;
import com.huawei.agconnect.auth.internal.session.CurrentUserHolder;
import com.huawei.agconnect.auth.internal.session.TokenChangeNotifier;
import com.huawei.agconnect.auth.internal.user.AGConnectDefaultUser;
import com.huawei.agconnect.auth.internal.util.AuthHelper;
import com.huawei.agconnect.common.api.AAID;
import com.huawei.agconnect.core.service.auth.OnTokenListener;
import com.huawei.agconnect.core.service.auth.TokenSnapshot;

import tasks.OnCompleteListener;
import tasks.OnFailureListener;
import tasks.OnSuccessListener;
import tasks.ResultTask;
import tasks.TaskCompletionSource;
import tasks.TaskExecutors;

import java.util.ArrayList;
import java.util.List;

/**
 * Public methods reject null arguments by throwing at once. Every other problem, such as failed
 * checks, server rejections or post failures, comes back as a failed ResultTask.
 */
@Singleton
public class AGConnectAuthImpl extends AGConnectAuth {
    /**
     * Holds the signed-in user for this instance. It is replaced only in signOut and in the
     * success callbacks of the backend posts.
     */
    private final CurrentUserHolder userStore;

    /**
     * Each post yields a task of the given response class. A response with isSuccess false becomes
     * an AGCAuthException built from that response. A failure of the post task itself is forwarded
     * unchanged.
     */
    private final AuthBackend backend;

    private final AGConnectInstance instance;

    /**
     * Keeps its own AuthBackend built from the same instance, so verify-code traffic does not go
     * through the backend field above.
     */
    private final VerifyCodeSender verifyCodeSender;

    public AGConnectAuthImpl(Context context, AGConnectInstance instance) {
        this.instance = instance;
        userStore = new CurrentUserHolder(instance);
        backend = new AuthBackend(instance);
        verifyCodeSender = new VerifyCodeSender(instance);
    }

    @Override
    public ResultTask<SignInResult> signIn(AGConnectAuthCredential credential) {
        // A null credential throws synchronously instead of failing the returned task.
        if (credential == null) {
            throw new IllegalArgumentException("credential null");
        }
        TaskCompletionSource<SignInResult> source = new TaskCompletionSource<>();
        // Signing in over an anonymous user is allowed, and the new user replaces it in the
        // holder. If a non-anonymous user is signed in, the task fails with ALREADY_SIGN_IN_USER,
        // so callers must sign out first.
        if (getCurrentUser() == null || getCurrentUser().isAnonymous()) {
            // For an unsupported credential type this throws IllegalArgumentException, which
            // leaves signIn before the task is returned.
            signInWithCredential(credential, source);
        } else {
            source.setException(new AGCAuthException("already sign in a user", AGCAuthException.ALREADY_SIGN_IN_USER));
        }
        return source.getTask();
    }

    @Override
    public void signOut() {
        if (getCurrentUser() != null) {
            // revokeToken reads both tokens from the holder, so it must run before
            // updateUser(null) clears the user. Its post is not awaited, so the local sign-out
            // takes effect at once whatever the server answers.
            revokeToken();
            userStore.updateUser(null, TokenSnapshot.State.SIGNED_OUT);
        }

        // log out of every registered provider component as well
        List<String> authSet = AGConnectApi.getInstance().getComponents(AuthApi.class);
        // This runs even when no user was signed in. Components whose object lookup returns null
        // are skipped.
        for (String componentName : authSet) {
            AuthApi authApi = AGConnectApi.getInstance().getObject(AuthApi.class, componentName);
            if (authApi != null) {
                authApi.logout();
            }
        }

    }

    @Override

    public ResultTask<SignInResult> createUser(EmailUser emailUser) {
        // The source is created before the null check, but a null argument still throws rather
        // than failing the task.
        TaskCompletionSource<SignInResult> source = new TaskCompletionSource<>();
        if (emailUser == null) {
            throw new IllegalArgumentException("emailUser null");
        }
        // A nonzero result is used as an AGCAuthException code. The task fails with that code and
        // its standard message, and nothing is posted.
        int checkRet = emailUser.verifyEmailUser(false);
        if (checkRet != 0) {
            String msg = AGCAuthException.getMsgByCode(checkRet);
            source.setException(new AGCAuthException(msg, checkRet));
        } else {
            // Email-only request: the phone argument is null, and the verify code travels with the
            // password.
            CreateUserRequest signUp = new CreateUserRequest(instance, emailUser.getEmail(),
                null, emailUser.getPassword(), emailUser.getVerifyCode());
            // Both listeners run on TaskExecutors.background(), so the holder update and the task
            // completion happen there, not on the caller's thread.
            backend.post(signUp, CreateUserResponse.class)
                .addOnSuccessListener(TaskExecutors.background(),
                    new OnSuccessListener<CreateUserResponse>() {
                        @Override
                        public void onSuccess(CreateUserResponse createUserResponse) {
                            if (createUserResponse.isSuccess()) {
                                // User info, tokens and providers come from the response, while
                                // the email comes from the argument. Provider type 12 is the same
                                // value resetPassword passes for an email account.
                                AGConnectDefaultUser user =
                                    new AGConnectDefaultUser.Builder().setUserInfo(
                                        createUserResponse.getUserInfo())
                                        .setEmail(emailUser.getEmail())
                                        .setAccessToken(createUserResponse.getAccessToken())
                                        .setRefreshToken(createUserResponse.getRefreshToken())
                                        .setProviderType(12)
                                        .setProviders(createUserResponse.getProviders())
                                        .build();
                                // The user is stored with SIGNED_IN before the result is set, so
                                // getCurrentUser on the next line and in the caller's listeners
                                // returns this user.
                                getUserStore().updateUser(user, TokenSnapshot.State.SIGNED_IN);
                                SignInResult result =
                                    new SignInResultImpl(getCurrentUser());
                                source.setResult(result);
                            } else {
                                // The server answered but reported failure, so the exception
                                // carries the response's own error.
                                AGCAuthException authException =
                                    new AGCAuthException(createUserResponse);
                                source.setException(authException);
                            }
                        }
                    }).addOnFailureListener(TaskExecutors.background(), new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // The post task's exception is passed through unchanged.
                    source.setException(e);
                }
            });
        }
        return source.getTask();
    }

    @Override
    public ResultTask<SignInResult> createUser(PhoneUser phoneUser) {
        TaskCompletionSource<SignInResult> source = new TaskCompletionSource<>();
        if (phoneUser == null) {
            throw new IllegalArgumentException("phoneUser null");
        }
        // The same check as for email users: a nonzero code fails the task and skips the post.
        int checkRet = phoneUser.verifyPhoneUser(false);
        if (checkRet != 0) {
            String msg = AGCAuthException.getMsgByCode(checkRet);
            source.setException(new AGCAuthException(msg, checkRet));
        } else {
            // The phone is used exactly as PhoneUser returns it. It is not joined through
            // AuthHelper.formatPhone, unlike resetPassword(countryCode, ...) and the phone
            // verify-code request.
            final String phone =
                phoneUser.getPhone();
            CreateUserRequest signUp =
                new CreateUserRequest(instance, null, phone, phoneUser.getPassword(),
                    phoneUser.getVerifyCode());
            backend.post(signUp, CreateUserResponse.class)
                .addOnSuccessListener(TaskExecutors.background(),
                    new OnSuccessListener<CreateUserResponse>() {
                        @Override
                        public void onSuccess(CreateUserResponse createUserResponse) {
                            if (createUserResponse.isSuccess()) {
                                // Provider type 11 matches the type resetPassword(countryCode,
                                // ...) sends for phone accounts.
                                AGConnectDefaultUser user =
                                    new AGConnectDefaultUser.Builder().setUserInfo(
                                        createUserResponse.getUserInfo())
                                        .setPhone(phone)
                                        .setAccessToken(createUserResponse.getAccessToken())
                                        .setRefreshToken(createUserResponse.getRefreshToken())
                                        .setProviderType(11)
                                        .setProviders(createUserResponse.getProviders())
                                        .build();
                                // As with email creation, the holder is updated before the result,
                                // so listeners see the new user.
                                getUserStore().updateUser(user, TokenSnapshot.State.SIGNED_IN);
                                SignInResult result =
                                    new SignInResultImpl(getCurrentUser());
                                source.setResult(result);
                            } else {
                                AGCAuthException authException =
                                    new AGCAuthException(createUserResponse);
                                source.setException(authException);
                            }
                        }
                    }).addOnFailureListener(TaskExecutors.background(), new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    source.setException(e);
                }
            });
        }
        return source.getTask();
    }

    @Override
    public ResultTask<Void> deleteUser() {
        // All the work happens in deleteCurrentUser, which also handles the no-user case.
        return deleteCurrentUser();
    }

    @Override
    public ResultTask<VerifyCodeResult> requestVerifyCode(String email,
        VerifyCodeSettings settings) {
        // A null settings object throws IllegalArgumentException from VerifyCodeSender before any
        // request is made.
        return verifyCodeSender.requestEmailVerifyCode(email, settings);
    }

    @Override
    public ResultTask<Void> resetPassword(String account, final String newPassword,
        final String verifyCode) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        // Checks run in order: account, then password, then code. The first empty value fails the
        // task with its own code and nothing is posted. TextUtils.isEmpty treats null and
        // zero-length strings alike.
        if (TextUtils.isEmpty(account)) {
            source.setException(new AGCAuthException("email can not be null or empty",
                AGCAuthException.EMAIL_EMPTY));
            return source.getTask();
        }
        if (TextUtils.isEmpty(newPassword)) {
            source.setException(new AGCAuthException("newPassword can not be null or empty",
                AGCAuthException.PASSWORD_EMPTY));
            return source.getTask();
        }
        if (TextUtils.isEmpty(verifyCode)) {
            source.setException(new AGCAuthException("verify code can not be null or empty",
                AGCAuthException.EMAIL_VERIFY_CODE_EMPTY));
            return source.getTask();
        }
        // Type 12 is the value createUser(EmailUser) stores as provider type.
        return resetPasswordWithCode(account, newPassword, verifyCode, 12);
    }

    @Override
    public ResultTask<SignInResult> signIn(Activity activity, int provider) {
        TaskCompletionSource<SignInResult> source = new TaskCompletionSource<>();
        // The provider id is mapped to a registered component. A null result fails the task with
        // PROVIDER_NOT_SUPPORTED without starting any login.
        AuthApi authApi = AuthHelper.getAuthApi(provider);
        if (authApi == null) {
            source.setException(new AGCAuthException("this login mode not supported",
                AGCAuthException.PROVIDER_NOT_SUPPORTED));
        } else {
            // Bridges the component's three outcomes to this method's task. Success signs in with
            // the returned credential, failure passes the exception through, and cancel fails with
            // USER_CANCELLED.
            AuthLoginListener listener = new AuthLoginListener() {
                @Override
                public void loginSuccess(AGConnectAuthCredential credential) {
                    if (getCurrentUser() != null) {
                        // Any current user, anonymous or not, is signed out first, so
                        // signIn(credential) finds no user and cannot fail with
                        // ALREADY_SIGN_IN_USER. signOut also calls logout on every registered
                        // AuthApi component.
                        signOut();
                    }
                    // Copies the inner sign-in outcome, result or exception, into the outer
                    // source.
                    signIn(credential).addOnCompleteListener(new OnCompleteListener<SignInResult>() {
                        @Override
                        public void onComplete(ResultTask<SignInResult> task) {
                            if (task.isSuccessful()) {
                                source.setResult(task.getResult());
                            } else {
                                source.setException(task.getException());
                            }
                        }
                    });
                }

                @Override
                public void loginFailure(Exception e) {
                    source.setException(e);
                }

                @Override
                public void loginCancel() {
                    AGCAuthException authException =
                        new AGCAuthException("login cancel by user", AGCAuthException.USER_CANCELLED);
                    source.setException(authException);
                }
            };
            // The returned task stays pending until the component calls one of the listener
            // methods.
            authApi.login(activity, instance, listener);
        }

        return source.getTask();
    }

    @Override
    public void addTokenListener(OnTokenListener listener) {
        // Listeners are kept in the notifier from TokenChangeNotifier.getInstance(), not in this
        // object.
        TokenChangeNotifier.getInstance().addListener(listener);

    }

    @Override
    public ResultTask<VerifyCodeResult> requestVerifyCode(String countryCode, String phoneNumber, VerifyCodeSettings settings) {
        // Country code and number are joined inside VerifyCodeSender. A null settings object
        // throws there.
        return verifyCodeSender.requestPhoneVerifyCode(countryCode, phoneNumber, settings);
    }

    @Override
    public ResultTask<Void> resetPassword(String countryCode, String phoneNumber, final String newPassword,
        final String verifyCode) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        // Only the password and the verify code are checked here. The phone is passed on as
        // AuthHelper.formatPhone returns it. For example, an empty newPassword fails with
        // PASSWORD_EMPTY before any post, and an empty code fails with PHONE_VERIFY_CODE_EMPTY
        // rather than the email code.
        String fullPhone = AuthHelper.formatPhone(countryCode, phoneNumber);
        if (TextUtils.isEmpty(newPassword)) {
            source.setException(new AGCAuthException("newPassword can not be null or empty",
                AGCAuthException.PASSWORD_EMPTY));
            return source.getTask();
        }
        if (TextUtils.isEmpty(verifyCode)) {
            source.setException(new AGCAuthException("verify code can not be null or empty",
                AGCAuthException.PHONE_VERIFY_CODE_EMPTY));
            return source.getTask();
        }
        // Type 11 matches the provider type createUser(PhoneUser) stores.
        return resetPasswordWithCode(fullPhone, newPassword, verifyCode, 11);
    }

    @Override
    public void removeTokenListener(OnTokenListener listener) {
        TokenChangeNotifier.getInstance().removeListener(listener);
    }

    @Override
    public AGConnectUser getCurrentUser() {
        // The holder is read on each call, so the result reflects the latest updateUser or
        // setUser.
        return userStore.getUser();
    }

    @Override
    public String getIdentifier() {
        return instance.getIdentifier();
    }

    @Override
    public List<Integer> getSupportedAuthList() {
        // Collects providerId from each registered AuthApi component that resolves to an object.
        // The order follows getComponents, and equal ids are not merged.
        List<String> authSet = AGConnectApi.getInstance().getComponents(AuthApi.class);
        List<Integer> providers = new ArrayList<>();
        for (String componentName : authSet) {
            AuthApi authApi = AGConnectApi.getInstance().getObject(AuthApi.class, componentName);
            if (authApi != null) {
                int provider = authApi.providerId();
                providers.add(provider);
            }
        }
        return providers;
    }

    @Override
    public boolean isAutoCollectionAAID() {
        // The flag lives in the AaidCollectSetting instance returned by getInstance(), not in this
        // object.
        return AaidCollectSetting.getInstance().isAaidCollectEnabled();
    }

    @Override
    public void setAutoCollectionAAID(boolean enabled) {
        AaidCollectSetting.getInstance().setAaidCollectEnabled(enabled);
    }

    @Override
    public ResultTask<SignInResult> signInAnonymously() {
        TaskCompletionSource<SignInResult> source = new TaskCompletionSource<>();
        AGConnectUser currentUser = getCurrentUser();
        if (currentUser != null) {
            // An existing anonymous user is returned as a result with no server call, so repeat
            // calls give back the same stored user.
            if (currentUser.isAnonymous()) {
                source.setResult(new SignInResultImpl(getCurrentUser()));
            } else {
                source.setException(new AGCAuthException("already sign in a user",
                    AGCAuthException.ALREADY_SIGN_IN_USER));
            }
        } else {
            // Only reached when no user is stored.
            signInAnonymouslyRemote(source);
        }
        return source.getTask();
    }

    private void signInAnonymouslyRemote(final TaskCompletionSource<SignInResult> source) {
        AuthRequest anonymousSignInRequest = new AnonymousSignInRequest(instance);
        // The request carries provider 0 and, as its token, the id from AAID.INSTANCE.
        anonymousSignInRequest.setProvider(0);
        anonymousSignInRequest.setToken(AAID.INSTANCE.getId());
        backend.post(anonymousSignInRequest, AnonymousSignInResponse.class)
            .addOnSuccessListener(TaskExecutors.background(),
                new OnSuccessListener<AnonymousSignInResponse>() {
                    @Override
                    public void onSuccess(AnonymousSignInResponse response) {
                        if (response.isSuccess()) {
                            // An anonymous user gets only a uid and tokens. No user info, email or
                            // phone is set. Its provider type 0 matches the request's provider.
                            AGConnectDefaultUser user = new AGConnectDefaultUser.Builder().setAnonymous(true)
                                .setUid(response.getUid())
                                .setAccessToken(response.getAccessToken())
                                .setRefreshToken(response.getRefreshToken())
                                .setProviderType(0)
                                .build();
                            // Stored before the result is set, as in the other sign-in paths.
                            getUserStore().updateUser(user, TokenSnapshot.State.SIGNED_IN);
                            SignInResult result = new SignInResultImpl(getCurrentUser());
                            source.setResult(result);
                        } else {
                            AGCAuthException authException = new AGCAuthException(response);
                            source.setException(authException);
                        }
                    }
                }).addOnFailureListener(TaskExecutors.background(), new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                source.setException(e);
            }
        });
    }

    /**
     * Shared by both resetPassword overloads after their checks. Type is 12 when the account is an
     * email and 11 when it is a formatted phone. The task succeeds with null and never signs
     * anyone in.
     */
    private ResultTask<Void> resetPasswordWithCode(String account, final String newPassword,
        final String verifyCode, int type) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        // The constructor takes the verify code before the new password, the reverse of this
        // method's parameter order.
        final ResetPasswordRequest chgPwd = new ResetPasswordRequest(account, verifyCode, newPassword, type);
        backend.post(chgPwd, ResetPasswordResponse.class)
            .addOnSuccessListener(TaskExecutors.background(),
                new OnSuccessListener<ResetPasswordResponse>() {
                    @Override
                    public void onSuccess(ResetPasswordResponse resetPasswordResponse) {
                        if (resetPasswordResponse.isSuccess()) {
                            // a successful reset means the signed-in user now has a password
                            if (getCurrentUser() != null) {
                                // The flag is updated only when getPasswordSetted returns 0. The
                                // cast relies on the holder storing AGConnectDefaultUser, which is
                                // the type of every user this class passes to updateUser.
                                if (getCurrentUser().getPasswordSetted() == 0) {
                                    AGConnectDefaultUser localUser =
                                        (AGConnectDefaultUser) getCurrentUser();
                                    localUser.setPasswordSetted(true);
                                    // setUser replaces the stored user without a TokenSnapshot
                                    // state, unlike the sign-in and sign-out paths, which use
                                    // updateUser.
                                    getUserStore().setUser(localUser);
                                }
                            }

                            // The task carries no value. The stored user's tokens are left as they
                            // were.
                            source.setResult(null);
                        } else {
                            AGCAuthException authException =
                                new AGCAuthException(resetPasswordResponse);
                            source.setException(authException);
                        }
                    }
                }).addOnFailureListener(TaskExecutors.background(), new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                source.setException(e);
            }
        });

        return source.getTask();
    }

    private void signInWithCredential(final AGConnectAuthCredential credential,
        final TaskCompletionSource<SignInResult> source) {
        AuthRequest authRequest = new CredentialSignInRequest(instance);
        // Tested before AbstractAuthCredential, so a credential matching both branches takes this
        // one and also gets the autoCreateUser flag.
        if (credential instanceof AbstractSimpleAuthCredential) {
            AbstractSimpleAuthCredential simpleAuthCredential =
                (AbstractSimpleAuthCredential) credential;
            simpleAuthCredential.fillRequest(authRequest);
            // isPersistent true sends 1 and false sends 0. The other branch leaves autoCreateUser
            // unset here.
            authRequest.setAutoCreateUser(simpleAuthCredential.isPersistent() ? 1 : 0);
        } else if (credential instanceof AbstractAuthCredential) {
            AbstractAuthCredential authCredential = (AbstractAuthCredential) credential;
            authCredential.fillRequest(authRequest);
        } else {
            // Thrown before any post, and it propagates out of signIn synchronously.
            throw new IllegalArgumentException("credential type error");
        }

        backend.post(authRequest, SignInResponse.class)
            .addOnSuccessListener(TaskExecutors.background(),
                new OnSuccessListener<SignInResponse>() {
                    @Override
                    public void onSuccess(SignInResponse response) {
                        if (response.isSuccess()) {
                            // The user is built from both the server response and the original
                            // credential.
                            AGConnectDefaultUser user =
                                AGConnectDefaultUser.fromSignInResponse(response, credential);
                            // Replaces whatever was stored, including an anonymous user that
                            // allowed this sign-in.
                            getUserStore().updateUser(user, TokenSnapshot.State.SIGNED_IN);
                            SignInResult result = new SignInResultImpl(getCurrentUser());
                            source.setResult(result);
                        } else {
                            AGCAuthException authException = new AGCAuthException(response);
                            source.setException(authException);
                        }
                    }
                }).addOnFailureListener(TaskExecutors.background(), new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                source.setException(e);
            }
        });
    }

    /**
     * Deletes the current user on the server using its access token. The holder is cleared before
     * the result is set, so listeners on the task see no user. With no user, the task fails with
     * code 2.
     */
    private ResultTask<Void> deleteCurrentUser() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (userStore.getUser() != null) {
            DeleteUserRequest deleteUser = new DeleteUserRequest();
            // The delete request is authorised with the stored user's current access token.
            deleteUser.setAccessToken(userStore.getUser().getAccessToken());
            backend.post(deleteUser, DeleteUserResponse.class)
                .addOnSuccessListener(TaskExecutors.background(),
                    new OnSuccessListener<DeleteUserResponse>() {
                        @Override
                        public void onSuccess(DeleteUserResponse deleteUserResponse) {
                            if (deleteUserResponse.isSuccess()) {
                                getUserStore().updateUser(null, TokenSnapshot.State.SIGNED_OUT);
                                source.setResult(null);
                            } else {
                                // A server-side rejection leaves the user stored and signed in
                                // locally.
                                source.setException(new AGCAuthException(deleteUserResponse));
                            }
                        }
                    }).addOnFailureListener(TaskExecutors.background(), new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    source.setException(e);
                }
            });
        } else {
            // No request is made when nobody is signed in.
            String msg = AGCAuthException.getMsgByCode(AGCAuthException.NOT_SIGN_IN);
            source.setException(new AGCAuthException(msg, AGCAuthException.NOT_SIGN_IN));
        }
        return source.getTask();
    }

    /**
     * Sends both tokens for revocation. Called from signOut while the user is still in the holder.
     */
    private void revokeToken() {
        if (userStore.getUser() != null) {
            RevokeTokenRequest revokeToken = new RevokeTokenRequest();
            revokeToken.setBodyAccessToken(userStore.getUser().getAccessToken());
            revokeToken.setRefreshToken(userStore.getUser().getRefreshToken());
            // The returned task is dropped, so neither the success nor the failure of the
            // revocation is observed.
            backend.post(revokeToken, RevokeTokenResponse.class);
        }
    }

    /**
     * Returns the same holder that the callbacks above update.
     */
    public CurrentUserHolder getUserStore() {
        return userStore;
    }
}
