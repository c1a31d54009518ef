package com.huawei.agconnect.auth.internal.session;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.auth.internal.user.AGConnectDefaultUser;
import com.huawei.agconnect.common.api.AgcCrypto;
import com.huawei.agconnect.core.service.auth.TokenSnapshot;
import com.huawei.agconnect.datastore.annotation.SharedPreference;
import com.huawei.agconnect.datastore.core.SharedPrefUtil;

/**
 * The type Current user holder.
 */
public class CurrentUserHolder {
    /**
     * The User.
     */
    @SharedPreference(fileName = "com.huawei.agconnect.auth", key = "CurrentUser", isDynamic = true, crypto = AgcCrypto.class)
    AGConnectDefaultUser user;
    private final AGConnectInstance instance;
    private final String identifier;

    /**
     * Instantiates a new Current user holder.
     *
     * @param instance the instance
     */
    public CurrentUserHolder(AGConnectInstance instance) {
        this.instance = instance;
        this.identifier = instance.getOptions().getIdentifier();
        // Each instance stores its user under "CurrentUser_" plus the options identifier, so
        // instances do not overwrite each other.
        this.user = (AGConnectDefaultUser) SharedPrefUtil.getInstance().get("com.huawei.agconnect.auth", "CurrentUser_" + identifier, AGConnectDefaultUser.class, null, AgcCrypto.class);
        if (this.user != null) {
            this.user.bindInstance(instance);
        }
        // Only the default instance adopts a user from the unsuffixed key.
        if (instance == AGConnectInstance.getInstance("DEFAULT_INSTANCE")) {
            if (this.user == null) {
                // move a user stored under the legacy key to the per-instance key
                AGConnectDefaultUser userNeedClear = (AGConnectDefaultUser) SharedPrefUtil.getInstance()
                        .get("com.huawei.agconnect.auth", "CurrentUser", AGConnectDefaultUser.class, null, AgcCrypto.class);
                if (userNeedClear != null) {
                    // setUser writes the per-instance key before the old key is removed, so an
                    // interruption between the two leaves the user stored under at least one key.
                    setUser(userNeedClear);
                    SharedPrefUtil.getInstance().remove("com.huawei.agconnect.auth", "CurrentUser");
                }
            }
        }
    }

    /**
     * Gets user.
     *
     * @return the user
     */
    public AGConnectDefaultUser getUser() {
        return user;
    }

    /**
     * Sets user.
     *
     * @param user the user
     */
    public void setUser(AGConnectDefaultUser user) {
        // The field is set before saving because CurrentUserStore.saveUser reads holder.user.
        this.user = user;
        if (user == null) {
            CurrentUserStore.getInstance().removeUser(identifier);
        } else {
            CurrentUserStore.getInstance().saveUser(this, identifier);
            // Bound after saving; the constructor binds users loaded from storage in the same way.
            user.bindInstance(instance);
        }
    }

    /**
     * update user and notify.
     *
     * @param user the user
     * @param state the sate
     */
    public void updateUser(AGConnectDefaultUser user, TokenSnapshot.State state) {
        // Storage is updated before listeners are notified.
        setUser(user);
        // A null user notifies with a null token, which the notifier drops if the previous token
        // was also null.
        String newToken = user != null ? user.getAccessToken() : null;
        TokenChangeNotifier.getInstance().notifyTokenChanged(state, newToken);
    }
}
