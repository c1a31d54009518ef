package com.huawei.agconnect.cloud.database;

/**
 * User information.
 */
class UserInfo {
    //user id
    private String mUserId;

    //access token
    private String mAccessToken;

    //is login user
    private boolean mIsLoginUser;

    /**
     * constructor paramter initialisation.
     */
    public UserInfo() {
        // Fields start as empty strings and false rather than null, so getters never return null
        // before a setter is called.
        mUserId = "";
        mAccessToken = "";
        mIsLoginUser = false;
    }

    /**
     * get the AccessToken of the user info.
     *
     * @return user Access Token.
     */
    public String getAccessToken() {
        return mAccessToken;
    }

    /**
     * return the user info id.
     *
     * @return user id
     */
    public String getUserId() {
        return mUserId;
    }

    /**
     * when user is in login.
     *
     * @return login or not
     */
    public boolean isLoginUser() {
        return mIsLoginUser;
    }

    /**
     * set user Access token.
     *
     * @param accessToken user access token
     */
    public void setAccessToken(String accessToken) {
        // Setters store the value as given, null included.
        mAccessToken = accessToken;
    }

    /**
     * set the login user info.
     *
     * @param isLoginUser logged in
     */
    public void setIsLoginUser(boolean isLoginUser) {
        mIsLoginUser = isLoginUser;
    }

    /**
     * set User id.
     *
     * @param userId userid
     */
    public void setUserId(String userId) {
        mUserId = userId;
    }
}
