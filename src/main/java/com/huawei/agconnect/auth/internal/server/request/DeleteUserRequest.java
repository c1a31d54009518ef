package com.huawei.agconnect.auth.internal.server.request;

import com.huawei.agconnect.https.annotation.Header;

/**
 * Deletes the user whose access token it carries.
 */
public class DeleteUserRequest extends AuthBaseRequest {
    @Header("access_token")
    private String userAccessToken;

    public DeleteUserRequest() {
        super("user-delete");
    }

    /**
     * The user's token goes in the access_token header.
     */
    @Override
    public void setAccessToken(String accessToken) {
        // The token also goes to BaseRequest; the field copy is what puts it in the access_token
        // header.
        super.setAccessToken(accessToken);
        this.userAccessToken = accessToken;
    }
}
