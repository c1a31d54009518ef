package com.huawei.agconnect.auth;

import android.app.Activity;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.core.service.auth.OnTokenListener;

import tasks.ResultTask;

import java.util.List;

/**
 * Entry point of the auth service: sign-in, sign-up, verify codes, password reset and the current
 * user of one instance.
 */
public abstract class AGConnectAuth {
    /**
     * Returns the auth service of the default instance.
     *
     * @return the auth service
     */
    public static AGConnectAuth getInstance() {
        // This uses the default instance. Before initialize, getInstance() is null and the next
        // call throws NullPointerException.
        return getInstance(AGConnectInstance.getInstance());
    }

    /**
     * Returns the auth service of the given instance.
     *
     * @param instance the instance
     * @return the auth service
     */
    public static AGConnectAuth getInstance(AGConnectInstance instance) {
        // This returns null when the implementing class is not in the build. The same object comes
        // back on each call only if that class is marked Singleton, otherwise each call makes a
        // new one.
        return instance.getService(AGConnectAuth.class);
    }

    /**
     * Signs in with a credential.
     *
     * @param credential the credential
     * @return the sign-in result
     */
    public abstract ResultTask<SignInResult> signIn(AGConnectAuthCredential credential);

    /**
     * Signs in through the registered provider plug-in with the given provider id.
     *
     * @param activity the activity that starts the provider's login
     * @param provider the provider id
     * @return the sign-in result
     */
    public abstract ResultTask<SignInResult> signIn(Activity activity, int provider);

    /**
     * Signs in anonymously, or returns the current anonymous user.
     *
     * @return the sign-in result
     */
    public abstract ResultTask<SignInResult> signInAnonymously();

    /**
     * Signs out the current user and logs out of every provider plug-in.
     */
    public abstract void signOut();

    /**
     * Creates an email user and signs it in.
     *
     * @param emailUser the new user
     * @return the sign-in result
     */
    public abstract ResultTask<SignInResult> createUser(EmailUser emailUser);

    /**
     * Creates a phone user and signs it in.
     *
     * @param phoneUser the new user
     * @return the sign-in result
     */
    public abstract ResultTask<SignInResult> createUser(PhoneUser phoneUser);

    /**
     * Deletes the current user on the server and signs it out.
     *
     * @return the task
     */
    public abstract ResultTask<Void> deleteUser();

    /**
     * Sends a verify code to an email address.
     *
     * @param email the email address
     * @param settings the settings
     * @return the interval and validity the server gave
     */
    public abstract ResultTask<VerifyCodeResult> requestVerifyCode(String email, VerifyCodeSettings settings);

    /**
     * Sends a verify code to a phone number.
     *
     * @param countryCode the country code
     * @param phoneNumber the phone number
     * @param settings the settings
     * @return the interval and validity the server gave
     */
    public abstract ResultTask<VerifyCodeResult> requestVerifyCode(String countryCode, String phoneNumber,
        VerifyCodeSettings settings);

    /**
     * Resets the password of an email user with a verify code.
     *
     * @param email the email address
     * @param newPassword the new password
     * @param verifyCode the verify code
     * @return the task
     */
    public abstract ResultTask<Void> resetPassword(String email, String newPassword, String verifyCode);

    /**
     * Resets the password of a phone user with a verify code.
     *
     * @param countryCode the country code
     * @param phoneNumber the phone number
     * @param newPassword the new password
     * @param verifyCode the verify code
     * @return the task
     */
    public abstract ResultTask<Void> resetPassword(String countryCode, String phoneNumber, String newPassword,
        String verifyCode);

    /**
     * Adds a listener that hears token changes.
     *
     * @param listener the listener
     */
    public abstract void addTokenListener(OnTokenListener listener);

    /**
     * Removes a token listener.
     *
     * @param listener the listener
     */
    public abstract void removeTokenListener(OnTokenListener listener);

    /**
     * Returns the signed-in user, or null.
     *
     * @return the current user
     */
    public abstract AGConnectUser getCurrentUser();

    /**
     * Returns the identifier of the instance.
     *
     * @return the identifier
     */
    public abstract String getIdentifier();

    /**
     * Returns the provider ids of the registered provider plug-ins.
     *
     * @return the provider ids
     */
    public abstract List<Integer> getSupportedAuthList();

    /**
     * Tells whether the AAID is collected automatically.
     *
     * @return the setting
     */
    public abstract boolean isAutoCollectionAAID();

    /**
     * Sets whether the AAID is collected automatically; the setting is kept.
     *
     * @param enabled the setting
     */
    public abstract void setAutoCollectionAAID(boolean enabled);
}
