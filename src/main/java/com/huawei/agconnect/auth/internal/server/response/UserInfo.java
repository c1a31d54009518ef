/*
 * Filled from the userInfo object of a sign-in answer; AGConnectDefaultUser.Builder copies these
 * fields into the stored user.
 */
package com.huawei.agconnect.auth.internal.server.response;

/**
 * The account the server keeps for a user.
 */
public class UserInfo {
    private String uid;
    private String email;
    private String phone;
    /**
     * An int flag; the user keeps it as sent.
     */
    private int passwordSetted;

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public int getPasswordSetted() {
        return passwordSetted;
    }
}
