/*
 * Keeps an in-memory sign-in state in which users sits keyed by uid, accounts maps an email, a
 * phone or a "provider:token" string to a uid, both token maps map a token to a uid, and outbox
 * holds the last code per account. The gateway's route for the prefix calls handle, which first
 * requires a valid client token from the server, reads the JSON body (an empty body becomes an
 * empty object) and picks the operation from the path after the prefix. Every request and every
 * public reader is synchronized on the same instance, so callers always see a consistent state. A
 * verify code is removed once it matches, and deleting a user also drops each account and token
 * that maps to its uid.
 */
package gateway;

import mockwebserver3.MockResponse;
import mockwebserver3.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Stands in for the auth service of the gateway: a plain sign-in service that keeps users (email or
 * phone with a password, or an outside token, each with a uid), sends verify codes into an outbox a
 * caller can read, checks passwords and codes, issues, refreshes and revokes tokens, and deletes
 * users. Every answer is HTTP 200 with {"ret":{"code":N,"msg":"..."}}; code 0 is success.
 */
public class AuthRoutes {
    /**
     * Path of every auth request; the part after it names the operation.
     */
    public static final String PREFIX = "/agc/apigw/oauth2/third/v1/";

    public static final int USER_NOT_FOUND = 203818130;
    public static final int WRONG_PASSWORD_OR_CODE = 203818131;
    public static final int ACCOUNT_EXISTS = 203818132;
    public static final int TOKEN_INVALID = 203818133;

    private static final int ACTION_RESET_PASSWORD = 1002;

    private final GatewayServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> accounts = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, Code> outbox = new HashMap<>();
    private long tokenValidity = 3600;

    private static final Map<GatewayServer, AuthRoutes> ALL = Collections.synchronizedMap(new WeakHashMap<>());

    private AuthRoutes(GatewayServer server) {
        this.server = server;
        server.route(PREFIX, this::handle);
    }

    /**
     * Adds the auth routes to a gateway stand-in.
     */
    public static void register(GatewayServer server) {
        ALL.put(server, new AuthRoutes(server));
    }

    /**
     * Returns the auth routes of a gateway stand-in, to read its outbox and tokens.
     */
    public static AuthRoutes of(GatewayServer server) {
        return ALL.get(server);
    }

    /**
     * Reads the outbox: the last verify code sent to an email address or a formatted phone number.
     */
    public synchronized String lastVerifyCode(String account) {
        Code code = outbox.get(account);
        return code == null ? null : code.code;
    }

    /**
     * Tells whether an access or refresh token is issued and not revoked.
     */
    public synchronized boolean isTokenActive(String token) {
        return accessTokens.containsKey(token) || refreshTokens.containsKey(token);
    }

    /**
     * Sets the validity in seconds of the access tokens issued from now on.
     */
    public synchronized void setTokenValidity(long seconds) {
        tokenValidity = seconds;
    }

    private synchronized MockResponse handle(RecordedRequest request) throws Exception {
        if (!server.clientTokenValid(request)) {
            return GatewayServer.error(401, 401, "client token invalid");
        }
        String op = request.getUrl().encodedPath().substring(PREFIX.length());
        JSONObject body = request.getBody() == null || request.getBodySize() == 0
            ? new JSONObject() : new JSONObject(request.getBody().utf8());
        switch (op) {
            case "verify-code":
                return sendCode(body);
            case "user-create":
                return createUser(body);
            case "signin-anonymous":
                return signedIn(newUser(null, null, null, 0));
            case "signin":
                return signIn(body);
            case "password-reset":
                return resetPassword(body);
            case "user-delete":
                return deleteUser(request.getHeaders().get("access_token"));
            case "token-refresh":
                return refresh(body.optString("refreshToken"));
            case "token-revoke":
                accessTokens.remove(body.optString("accessToken"));
                refreshTokens.remove(body.optString("refreshToken"));
                return answer(0, "OK");
            default:
                return GatewayServer.error(404, 404, "no such operation: " + op);
        }
    }

    private MockResponse sendCode(JSONObject body) throws Exception {
        String account = body.has("email") ? body.getString("email") : body.getString("phone");
        int interval = body.optInt("sendInterval", 30);
        outbox.put(account, new Code(String.format("%06d", random.nextInt(1000000)), body.optInt("action")));
        JSONObject result = ret(0, "OK");
        result.put("shortestInterval", interval);
        result.put("validityPeriod", 600);
        return GatewayServer.json(200, result);
    }

    private MockResponse createUser(JSONObject body) throws Exception {
        String email = body.optString("email", null);
        String phone = body.optString("phone", null);
        String account = email != null ? email : phone;
        if (accounts.containsKey(account)) {
            return answer(ACCOUNT_EXISTS, "account already registered");
        }
        if (!codeMatches(account, body.optString("verifyCode"), false)) {
            return answer(WRONG_PASSWORD_OR_CODE, "verify code error");
        }
        User user = newUser(email, phone, body.optString("password", null), email != null ? 12 : 11);
        accounts.put(account, user.uid);
        return signedIn(user);
    }

    private MockResponse signIn(JSONObject body) throws Exception {
        int provider = body.getInt("provider");
        String token = body.optString("token");
        if (token.isEmpty()) {
            return answer(TOKEN_INVALID, "token is empty");
        }
        if (provider == 11 || provider == 12) {
            User user = users.get(accounts.get(token));
            if (user == null) {
                return answer(USER_NOT_FOUND, "user not found");
            }
            JSONObject extra = new JSONObject(body.optString("extraData", "{}"));
            String password = extra.optString("password", null);
            boolean valid = password != null ? password.equals(user.password)
                : codeMatches(token, extra.optString("verifyCode"), false);
            return valid ? signedIn(user) : answer(WRONG_PASSWORD_OR_CODE, "password or verify code error");
        }
        // A token of any other provider names one outside identity, created on first use if allowed.
        String account = provider + ":" + token;
        User user = users.get(accounts.get(account));
        if (user == null) {
            if (body.optInt("autoCreateUser") != 1) {
                return answer(USER_NOT_FOUND, "user not found");
            }
            user = newUser(null, null, null, provider);
            accounts.put(account, user.uid);
        }
        return signedIn(user);
    }

    private MockResponse resetPassword(JSONObject body) throws Exception {
        String account = body.getString("account");
        User user = users.get(accounts.get(account));
        if (user == null) {
            return answer(USER_NOT_FOUND, "user not found");
        }
        if (!codeMatches(account, body.optString("verifyCode"), true)) {
            return answer(WRONG_PASSWORD_OR_CODE, "verify code error");
        }
        user.password = body.getString("newPassword");
        return answer(0, "OK");
    }

    private MockResponse deleteUser(String accessToken) throws Exception {
        String uid = accessToken == null ? null : accessTokens.get(accessToken);
        if (uid == null) {
            return answer(TOKEN_INVALID, "access token invalid");
        }
        users.remove(uid);
        accounts.values().removeIf(uid::equals);
        accessTokens.values().removeIf(uid::equals);
        refreshTokens.values().removeIf(uid::equals);
        return answer(0, "OK");
    }

    private MockResponse refresh(String refreshToken) throws Exception {
        String uid = refreshTokens.get(refreshToken);
        if (uid == null) {
            return answer(TOKEN_INVALID, "refresh token invalid");
        }
        JSONObject result = ret(0, "OK");
        result.put("accessToken", issue(accessTokens, uid, tokenValidity));
        return GatewayServer.json(200, result);
    }

    /**
     * A code is used once; a password reset needs a code sent for that action, anything else one
     * sent for sign-up or sign-in.
     */
    private boolean codeMatches(String account, String code, boolean reset) {
        Code sent = outbox.get(account);
        if (sent == null || !sent.code.equals(code) || (sent.action == ACTION_RESET_PASSWORD) != reset) {
            return false;
        }
        outbox.remove(account);
        return true;
    }

    private User newUser(String email, String phone, String password, int provider) {
        User user = new User();
        user.uid = UUID.randomUUID().toString().replace("-", "");
        user.email = email;
        user.phone = phone;
        user.password = password;
        user.providers.add(provider);
        users.put(user.uid, user);
        return user;
    }

    private MockResponse signedIn(User user) throws Exception {
        JSONObject result = ret(0, "OK");
        JSONObject info = new JSONObject();
        info.put("uid", user.uid);
        info.put("email", user.email);
        info.put("phone", user.phone);
        info.put("passwordSetted", user.password == null || user.password.isEmpty() ? 0 : 1);
        result.put("userInfo", info);
        result.put("accessToken", issue(accessTokens, user.uid, tokenValidity));
        result.put("refreshToken", issue(refreshTokens, user.uid, 30L * 24 * 3600));
        result.put("providers", new JSONArray(user.providers));
        return GatewayServer.json(200, result);
    }

    private JSONObject issue(Map<String, String> tokens, String uid, long validity) throws Exception {
        String token = UUID.randomUUID().toString();
        tokens.put(token, uid);
        JSONObject result = new JSONObject();
        result.put("token", token);
        result.put("validPeriod", validity);
        return result;
    }

    private static JSONObject ret(int code, String msg) throws Exception {
        JSONObject ret = new JSONObject();
        ret.put("code", code);
        ret.put("msg", msg);
        return new JSONObject().put("ret", ret);
    }

    private static MockResponse answer(int code, String msg) throws Exception {
        return GatewayServer.json(200, ret(code, msg));
    }

    private static class User {
        String uid;
        String email;
        String phone;
        String password;
        final List<Integer> providers = new ArrayList<>();
    }

    private static class Code {
        final String code;
        final int action;

        Code(String code, int action) {
            this.code = code;
            this.action = action;
        }
    }
}
