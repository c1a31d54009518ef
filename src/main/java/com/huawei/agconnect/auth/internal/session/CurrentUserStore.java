package com.huawei.agconnect.auth.internal.session;

import com.huawei.agconnect.auth.internal.user.AGConnectDefaultUser;
import com.huawei.agconnect.common.api.AgcCrypto;
import com.huawei.agconnect.datastore.core.SharedPrefUtil;

/**
 * The type Current user store.
 */
public class CurrentUserStore {
    private SharedPrefUtil sharedPrefUtil;
    private static CurrentUserStore instance;

    private CurrentUserStore() {
        this.sharedPrefUtil = SharedPrefUtil.getInstance();
    }

    /**
     * Gets instance of CurrentUserStore.
     *
     * @return the instance
     */
    public synchronized static CurrentUserStore getInstance() {
        if (instance == null) {
            instance = new CurrentUserStore();
        }
        return instance;
    }

    /**
     * save user.
     *
     * @param holder the holder
     * @param identifier the identifier
     */
    public void saveUser(CurrentUserHolder holder, String identifier) {
        // Nothing is written when the holder or identifier is null.
        if (holder == null || identifier == null) {
            return;
        }
        this.sharedPrefUtil.put("com.huawei.agconnect.auth", "CurrentUser_" + identifier, AGConnectDefaultUser.class, holder.user, AgcCrypto.class);
    }

    /**
     * remove user.
     *
     * @param identifier the identifier
     */
    public void removeUser(String identifier) {
        // A null identifier yields the key "CurrentUser_null".
        this.sharedPrefUtil.remove("com.huawei.agconnect.auth", "CurrentUser_" + identifier);
    }
}
