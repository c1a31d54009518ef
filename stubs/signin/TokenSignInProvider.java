package signin;

import android.app.Activity;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.api.AGConnectApi;
import com.huawei.agconnect.auth.api.AuthApi;
import com.huawei.agconnect.auth.api.AuthLoginListener;
import com.huawei.agconnect.auth.internal.credential.SignInTokenAuthCredential;

/**
 * Stands in for a sign-in provider plug-in (an SDK that logs the user in with an outside account).
 * Its login hands back a sign-in token credential for the account it was given, or a cancel when it
 * has none; it keeps whether its session is open.
 */
public class TokenSignInProvider implements AuthApi {
    private final int providerId;
    private final String account;
    private volatile boolean loggedIn;

    public TokenSignInProvider(int providerId, String account) {
        this.providerId = providerId;
        this.account = account;
    }

    /**
     * Registers a plug-in through AGConnectApi under a name of its provider id.
     */
    public static TokenSignInProvider register(int providerId, String account) {
        TokenSignInProvider provider = new TokenSignInProvider(providerId, account);
        AGConnectApi.getInstance().register(AuthApi.class, "provider-" + providerId, provider);
        return provider;
    }

    @Override
    public void login(Activity activity, AGConnectInstance instance, AuthLoginListener listener) {
        if (account == null) {
            listener.loginCancel();
            return;
        }
        loggedIn = true;
        listener.loginSuccess(new SignInTokenAuthCredential(account));
    }

    @Override
    public void logout() {
        loggedIn = false;
    }

    @Override
    public int providerId() {
        return providerId;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
}
