/*
 * Drives the auth API end to end under Robolectric against a local GatewayServer, with a fresh
 * server and AuthRoutes for each test and the library initialized with that server's config. Tests
 * run on the main looper thread, so the private await keeps idling the looper until a task
 * completes and then reads the outcome through AsyncExecutor.await. assertCode expects failure
 * with an AGCException carrying a given code. AuthRoutes hands back the verify codes it issued and
 * reports whether a token is active, so tests can finish sign-up and reset flows without a real
 * mailbox or phone.
 */
package com.huawei.agconnect.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.api.AGConnectApi;
import com.huawei.agconnect.auth.api.AuthApi;
import com.huawei.agconnect.auth.internal.AGConnectAuthImpl;
import com.huawei.agconnect.auth.internal.credential.PasswordAuthCredential;
import com.huawei.agconnect.auth.internal.credential.PhoneAuthCredential;
import com.huawei.agconnect.auth.internal.credential.SignInTokenAuthCredential;
import com.huawei.agconnect.core.service.auth.AuthProvider;
import com.huawei.agconnect.core.service.auth.OnTokenListener;
import com.huawei.agconnect.core.service.auth.TokenSnapshot;
import com.huawei.agconnect.datastore.annotation.DefaultCrypto;
import com.huawei.agconnect.datastore.core.SharedPrefUtil;
import com.huawei.agconnect.exception.AGCException;

import gateway.AuthRoutes;
import gateway.GatewayServer;
import signin.TokenSignInProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tasks.AsyncExecutor;
import tasks.ResultTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * The auth jobs against the gateway stand-in, then the rules and error paths they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {
    private static final String EMAIL = "ann@example.com";
    private static final String CC = "+86";
    private static final String NUMBER = "13800000000";
    /**
     * The key routes.lastVerifyCode uses for this phone; verifyCodeGoesToTheOutbox expects the
     * code filed here even when requested with country code "0086".
     */
    private static final String PHONE = "+86-13800000000";

    private GatewayServer server;
    private AuthRoutes routes;
    private AGConnectAuth auth;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so users, codes and tokens never carry over between tests.
        server = new GatewayServer();
        routes = AuthRoutes.of(server);
        // Initialized with this server's config before the auth instance is fetched.
        AGConnectInstance.initialize(RuntimeEnvironment.getApplication(), server.config());
        auth = AGConnectAuth.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        auth.signOut();
        // Unregisters every AuthApi component, including those providerPluginSignsIn registers, so
        // none stay registered for later tests.
        for (String name : AGConnectApi.getInstance().getComponents(AuthApi.class)) {
            AGConnectApi.getInstance().unregister(AuthApi.class, name);
        }
        server.close();
    }

    @Test
    public void anonymousSignInKeepsOneUser() throws Exception {
        AGConnectUser user = await(auth.signInAnonymously()).getUser();
        assertTrue(user.isAnonymous());
        // A second anonymous sign-in gives back the same uid rather than a new user.
        assertEquals(user.getUid(), await(auth.signInAnonymously()).getUser().getUid());
    }

    @Test
    public void verifyCodeGoesToTheOutbox() throws Exception {
        VerifyCodeResult byEmail = await(auth.requestVerifyCode(EMAIL, settings(VerifyCodeSettings.ACTION_REGISTER_LOGIN)));
        // The 60 is the sendInterval that settings passes; 600 is the validity period the server
        // reports.
        assertEquals(60, byEmail.getShortestInterval());
        assertEquals(600, byEmail.getValidityPeriod());
        assertNotNull(routes.lastVerifyCode(EMAIL));
        await(auth.requestVerifyCode("0086", NUMBER, settings(VerifyCodeSettings.ACTION_REGISTER_LOGIN)));
        assertNotNull(routes.lastVerifyCode(PHONE));
    }

    @Test
    public void createdUsersAreSignedIn() throws Exception {
        String uid = createEmailUser("pw1");
        assertEquals(uid, auth.getCurrentUser().getUid());
        // The user was created with a password, so the password flag reads 1.
        assertEquals(1, auth.getCurrentUser().getPasswordSetted());
        auth.signOut();
        assertNotEquals(uid, createPhoneUser("pw2"));
        assertFalse(auth.getCurrentUser().isAnonymous());
    }

    @Test
    public void credentialsSignIn() throws Exception {
        String emailUid = createEmailUser("pw1");
        auth.signOut();
        String phoneUid = createPhoneUser("pw2");
        auth.signOut();
        // Each credential type signs back into the user created earlier, matched by uid.
        assertEquals(emailUid, signIn(new PasswordAuthCredential(EMAIL, "pw1", null)));
        auth.signOut();
        assertEquals(phoneUid, signIn(new PhoneAuthCredential(CC, NUMBER, "pw2", null)));
        auth.signOut();
        await(auth.requestVerifyCode(CC, NUMBER, settings(VerifyCodeSettings.ACTION_REGISTER_LOGIN)));
        // A verify code stands in for the password; it is read from routes after being requested.
        assertEquals(phoneUid, signIn(new PhoneAuthCredential(CC, NUMBER, null, routes.lastVerifyCode(PHONE))));
        auth.signOut();
        // The first token sign-in creates a user; the second with the same account string returns
        // that user.
        String tokenUid = signIn(new SignInTokenAuthCredential("outside-account"));
        auth.signOut();
        assertEquals(tokenUid, signIn(new SignInTokenAuthCredential("outside-account")));
    }

    @Test
    public void credentialSignInReplacesOnlyAnAnonymousUser() throws Exception {
        String anonymous = await(auth.signInAnonymously()).getUser().getUid();
        String uid = signIn(new SignInTokenAuthCredential("outside-account"));
        assertNotEquals(anonymous, uid);
        assertFalse(auth.getCurrentUser().isAnonymous());
        // Once a non-anonymous user is signed in, both another credential sign-in and an anonymous
        // sign-in fail with code 5.
        assertCode(5, auth.signIn(new SignInTokenAuthCredential("other-account")));
        assertCode(5, auth.signInAnonymously());
    }

    @Test
    public void wrongPasswordOrCodeFailsWithServerCode() throws Exception {
        createEmailUser("pw1");
        auth.signOut();
        assertCode(AuthRoutes.WRONG_PASSWORD_OR_CODE, auth.signIn(new PasswordAuthCredential(EMAIL, "bad", null)));
        assertCode(AuthRoutes.USER_NOT_FOUND, auth.signIn(new PasswordAuthCredential("nobody@example.com", "pw1", null)));
        // No code was ever requested for this phone, so "000000" is rejected by the server.
        assertCode(AuthRoutes.WRONG_PASSWORD_OR_CODE, auth.createUser(new PhoneUser.Builder().setCountryCode(CC)
            .setPhoneNumber(NUMBER).setVerifyCode("000000").build()));
        assertCode(AGCAuthException.EMAIL_VERIFY_CODE_EMPTY, auth.createUser(new EmailUser.Builder()
            .setEmail(EMAIL).build()));
        // None of the failed calls left a user signed in.
        assertNull(auth.getCurrentUser());
    }

    @Test
    public void providerPluginSignsIn() throws Exception {
        // Provider 2 signs in as "plugin-account"; provider 17 is registered with no account, and
        // the last assertion expects it to end with USER_CANCELLED.
        TokenSignInProvider provider = TokenSignInProvider.register(2, "plugin-account");
        TokenSignInProvider.register(17, null);
        assertTrue(auth.getSupportedAuthList().contains(2));
        assertTrue(auth.getSupportedAuthList().contains(17));
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        String uid = await(auth.signIn(activity, 2)).getUser().getUid();
        assertTrue(provider.isLoggedIn());
        auth.signOut();
        // Signing out of the auth instance also logs the plug-in provider out.
        assertFalse(provider.isLoggedIn());
        // The plug-in's account maps to the same user as a token credential for "plugin-account".
        assertEquals(uid, signIn(new SignInTokenAuthCredential("plugin-account")));
        // a signed-in user is signed out before the plug-in's credential signs in
        assertEquals(uid, await(auth.signIn(activity, 2)).getUser().getUid());
        // 99 was never registered.
        assertCode(AGCAuthException.PROVIDER_NOT_SUPPORTED, auth.signIn(activity, 99));
        assertCode(AGCAuthException.USER_CANCELLED, auth.signIn(activity, 17));
    }

    @Test
    public void resetPasswordThenSignIn() throws Exception {
        createEmailUser("old");
        auth.signOut();
        createPhoneUser("old");
        auth.signOut();
        await(auth.requestVerifyCode(EMAIL, settings(VerifyCodeSettings.ACTION_RESET_PASSWORD)));
        await(auth.resetPassword(EMAIL, "new1", routes.lastVerifyCode(EMAIL)));
        await(auth.requestVerifyCode(CC, NUMBER, settings(VerifyCodeSettings.ACTION_RESET_PASSWORD)));
        await(auth.resetPassword(CC, NUMBER, "new2", routes.lastVerifyCode(PHONE)));
        // After the reset the old password is rejected with the server's code.
        assertCode(AuthRoutes.WRONG_PASSWORD_OR_CODE, auth.signIn(new PasswordAuthCredential(EMAIL, "old", null)));
        signIn(new PasswordAuthCredential(EMAIL, "new1", null));
        auth.signOut();
        signIn(new PhoneAuthCredential(CC, NUMBER, "new2", null));
    }

    @Test
    public void resetPasswordRules() throws Exception {
        // Client-side checks: empty strings and nulls are rejected with the matching empty-field
        // code.
        assertCode(AGCAuthException.EMAIL_EMPTY, auth.resetPassword("", "pw", "123456"));
        assertCode(AGCAuthException.PASSWORD_EMPTY, auth.resetPassword(EMAIL, "", "123456"));
        assertCode(AGCAuthException.EMAIL_VERIFY_CODE_EMPTY, auth.resetPassword(EMAIL, "pw", ""));
        assertCode(AGCAuthException.PASSWORD_EMPTY, auth.resetPassword(CC, NUMBER, null, "123456"));
        assertCode(AGCAuthException.PHONE_VERIFY_CODE_EMPTY, auth.resetPassword(CC, NUMBER, "pw", null));
        createEmailUser("pw1");
        // a code sent for sign-up does not reset a password
        await(auth.requestVerifyCode(EMAIL, settings(VerifyCodeSettings.ACTION_REGISTER_LOGIN)));
        // The code was requested for sign-up, so the server refuses it for a reset.
        assertCode(AuthRoutes.WRONG_PASSWORD_OR_CODE, auth.resetPassword(EMAIL, "pw2", routes.lastVerifyCode(EMAIL)));
    }

    @Test
    public void signOutRevokesTokensAndDeleteRemovesUser() throws Exception {
        await(auth.signInAnonymously());
        String token = await(auth.getCurrentUser().getToken(false)).getToken();
        assertTrue(routes.isTokenActive(token));
        auth.signOut();
        assertNull(auth.getCurrentUser());
        // The token may still be active when signOut returns, so the test polls for up to 5 s,
        // idling the main looper on each pass.
        long end = System.currentTimeMillis() + 5000;
        while (routes.isTokenActive(token) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertFalse(routes.isTokenActive(token));

        createEmailUser("pw1");
        await(auth.deleteUser());
        assertNull(auth.getCurrentUser());
        assertCode(AuthRoutes.USER_NOT_FOUND, auth.signIn(new PasswordAuthCredential(EMAIL, "pw1", null)));
        // With no one signed in, deleteUser fails with NOT_SIGN_IN.
        assertCode(AGCAuthException.NOT_SIGN_IN, auth.deleteUser());
    }

    @Test
    public void tokenListenersHearSignInAndOut() throws Exception {
        List<TokenSnapshot> heard = new ArrayList<>();
        OnTokenListener listener = heard::add;
        auth.addTokenListener(listener);
        try {
            await(auth.signInAnonymously());
            // getResult is called without waiting, so this test expects getToken(false) to be
            // complete at once after sign-in.
            String token = auth.getCurrentUser().getToken(false).getResult().getToken();
            auth.signOut();
            // Runs token listener callbacks posted to the main looper before the events are
            // counted.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, heard.size());
            assertEquals(TokenSnapshot.State.SIGNED_IN, heard.get(0).getState());
            assertEquals(token, heard.get(0).getToken());
            assertEquals(TokenSnapshot.State.SIGNED_OUT, heard.get(1).getState());
            assertNull(heard.get(1).getToken());
        } finally {
            auth.removeTokenListener(listener);
        }
    }

    @Test
    public void userSurvivesRestartAndServesTokens() throws Exception {
        String uid = createEmailUser("pw1");
        AGConnectInstance instance = AGConnectInstance.getInstance();
        // A second auth instance on the same context finds the created user, showing that the user
        // is stored rather than held only in the first instance.
        AGConnectUser restored = new AGConnectAuthImpl(instance.getContext(), instance).getCurrentUser();
        assertEquals(uid, restored.getUid());
        String token = await(restored.getToken(false)).getToken();

        AuthProvider provider = instance.getService(AuthProvider.class);
        assertEquals(uid, provider.getUid());
        assertEquals(token, await(provider.getTokens()).getTokenString());
        // Forcing a refresh yields a new active token, which the signed-in user then returns as
        // well.
        String refreshed = await(provider.getTokens(true)).getTokenString();
        assertNotEquals(token, refreshed);
        assertTrue(routes.isTokenActive(refreshed));
        assertEquals(refreshed, await(auth.getCurrentUser().getToken(false)).getToken());
    }

    @Test
    public void expiredTokenIsRefreshed() throws Exception {
        // Validity 0 makes each token expired on issue, so every getToken(false) fetches a new
        // one.
        routes.setTokenValidity(0);
        await(auth.signInAnonymously());
        AGConnectUser user = auth.getCurrentUser();
        String first = await(user.getToken(false)).getToken();
        assertNotEquals(first, await(user.getToken(false)).getToken());
        auth.signOut();
        // After signOut the held user can no longer refresh; the server answers TOKEN_INVALID.
        assertCode(AuthRoutes.TOKEN_INVALID, user.getToken(true));
    }

    @Test
    public void aaidSettingIsKept() {
        auth.setAutoCollectionAAID(false);
        assertFalse(auth.isAutoCollectionAAID());
        // The default passed to get is TRUE, so reading FALSE shows the value was written to
        // storage.
        assertEquals(Boolean.FALSE, SharedPrefUtil.getInstance().get("com.huawei.agc.auth.collect", "aaid",
            Boolean.class, Boolean.TRUE, DefaultCrypto.class));
        auth.setAutoCollectionAAID(true);
        assertTrue(auth.isAutoCollectionAAID());
    }

    /**
     * Requests a code, reads it from routes and creates the user, leaving that user signed in;
     * returns the uid.
     */
    private String createEmailUser(String password) throws Exception {
        await(auth.requestVerifyCode(EMAIL, settings(VerifyCodeSettings.ACTION_REGISTER_LOGIN)));
        return await(auth.createUser(new EmailUser.Builder().setEmail(EMAIL).setPassword(password)
            .setVerifyCode(routes.lastVerifyCode(EMAIL)).build())).getUser().getUid();
    }

    private String createPhoneUser(String password) throws Exception {
        await(auth.requestVerifyCode(CC, NUMBER, settings(VerifyCodeSettings.ACTION_REGISTER_LOGIN)));
        return await(auth.createUser(new PhoneUser.Builder().setCountryCode(CC).setPhoneNumber(NUMBER)
            .setPassword(password).setVerifyCode(routes.lastVerifyCode(PHONE)).build())).getUser().getUid();
    }

    private String signIn(AGConnectAuthCredential credential) throws Exception {
        return await(auth.signIn(credential)).getUser().getUid();
    }

    private static VerifyCodeSettings settings(int action) {
        // The same interval for every request; verifyCodeGoesToTheOutbox checks that it comes
        // back.
        return new VerifyCodeSettings.Builder().action(action).sendInterval(60).build();
    }

    /**
     * Waits on the main thread, running what the library posts to the main looper meanwhile.
     */
    private static <T> T await(ResultTask<T> task) throws Exception {
        // Polls for at most 10 s. Listeners added without an executor post to the main looper,
        // which this thread owns, so without idle they would never run and the task might never
        // complete.
        long end = System.currentTimeMillis() + 10000;
        while (!task.isComplete() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // The zero timeout makes this return or throw at once: the outcome if complete,
        // TimeoutException if the loop ran out.
        return AsyncExecutor.await(task, 0, TimeUnit.SECONDS);
    }

    private static void assertCode(int code, ResultTask<?> task) throws Exception {
        try {
            await(task);
            // fail throws an AssertionError, which the catch below does not take, so a successful
            // task fails the test.
            fail("expected code " + code);
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof AGCException);
            // The cause's message is the assertion message, so a wrong code shows the server's
            // text.
            assertEquals(e.getCause().getMessage(), code, ((AGCException) e.getCause()).getCode());
        }
    }
}
