package com.huawei.agconnect.auth.internal.server.request;

import com.huawei.agconnect.AGConnectInstance;

/**
 * Creates an email or a phone user; the other account field is null.
 */
public class CreateUserRequest extends AuthBaseRequest {
    public CreateUserRequest(AGConnectInstance instance, String email, String phone, String password,
        String verifyCode) {
        super(instance, "user-create");
        // An email sign-up passes a null phone and the other way round; put leaves the null one
        // out of the body.
        put("email", email);
        put("phone", phone);
        put("password", password);
        put("verifyCode", verifyCode);
    }
}
