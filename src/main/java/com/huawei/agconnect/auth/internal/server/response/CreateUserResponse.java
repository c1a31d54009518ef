package com.huawei.agconnect.auth.internal.server.response;

/**
 * Answer of a sign-up: the new user, signed in.
 */
public class CreateUserResponse extends SignInResponse {
}
