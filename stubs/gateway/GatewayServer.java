/*
 * Stand-in for the service gateway that the library talks to: a small HTTP server on 127.0.0.1 (an ephemeral port)
 * that does the gateway's work in memory. It issues client tokens and runs cloud functions that a caller deploys
 * as Java code; the other parts add their routes in their own files of this package.
 */
package gateway;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import mockwebserver3.Dispatcher;
import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;

/**
 * The gateway stand-in. Start it, hand {@link #config()} to the library's start call, and deploy functions with
 * {@link #deploy(String, CloudFunction)}.
 */
public final class GatewayServer implements Closeable {
    public static final String CLIENT_ID = "client-1";

    public static final String CLIENT_SECRET = "secret-1";

    /**
     * Answers one kind of request.
     */
    public interface Route {
        MockResponse handle(RecordedRequest request) throws Exception;
    }

    /**
     * A deployed function: gets the JSON value of the request body (null when empty) and returns the value to
     * answer with, as a JSON value, a String, a Number, a Boolean, a Map or a List.
     */
    public interface CloudFunction {
        Object run(Object input) throws Exception;
    }

    /**
     * Thrown by a function to fail with a code and message of its own.
     */
    public static final class FunctionError extends RuntimeException {
        private final int code;

        public FunctionError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final MockWebServer server = new MockWebServer();

    private final Map<String, Route> routes = new ConcurrentHashMap<>();

    private final Map<String, CloudFunction> functions = new ConcurrentHashMap<>();

    private final Set<String> clientTokens = ConcurrentHashMap.newKeySet();

    public GatewayServer() throws IOException {
        route("/agc/apigw/oauth2/v1/token", this::issueClientToken);
        route("/agc/apigw/wisefunction/functions/", this::runFunction);
        AuthRoutes.register(this);
        route(StorageRoutes.PATH, new StorageRoutes(this));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getUrl().encodedPath();
                String best = null;
                for (String prefix : routes.keySet()) {
                    if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                        best = prefix;
                    }
                }
                try {
                    return best == null ? error(404, 404, "no route for " + path) : routes.get(best).handle(request);
                } catch (Exception e) {
                    return error(500, 500, String.valueOf(e));
                }
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /**
     * Adds a route for the paths that start with the prefix; the longest matching prefix wins.
     */
    public void route(String pathPrefix, Route route) {
        routes.put(pathPrefix, route);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /**
     * Returns the configuration for the library's start call, with every service address pointing at this server.
     */
    public String config() {
        try {
            return new JSONObject()
                    .put("agcgw", new JSONObject().put("url", url()).put("url_back", url()))
                    .put("region", "CN")
                    .put("client", new JSONObject().put("client_id", CLIENT_ID).put("client_secret", CLIENT_SECRET)
                            .put("app_id", "app-1").put("cp_id", "cp-1").put("product_id", "product-1")
                            .put("api_key", "key-1"))
                    .put("service", new JSONObject().put("cloudstorage",
                            new JSONObject().put("storage_url", url()).put("storage_url_cn", url())
                                    .put("default_storage", "bucket-1")))
                    .toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Deploys a function under the name; a later one replaces it.
     */
    public void deploy(String name, CloudFunction function) {
        functions.put(name, function);
    }

    /**
     * Tells whether the request carries a client token that this server issued.
     */
    public boolean clientTokenValid(RecordedRequest request) {
        String header = request.getHeaders().get("Authorization");
        return header != null && header.startsWith("Bearer ") && clientTokens.contains(header.substring(7));
    }

    public static String body(RecordedRequest request) {
        return request.getBody() == null ? "" : request.getBody().utf8();
    }

    public static MockResponse json(int status, Object body) {
        return new MockResponse.Builder().code(status).addHeader("Content-Type", "application/json")
                .body(String.valueOf(body)).build();
    }

    /**
     * Returns an error answer in the gateway's form {"ret":{"code":..,"msg":..}}.
     */
    public static MockResponse error(int status, int code, String msg) {
        try {
            return json(status, new JSONObject().put("ret", new JSONObject().put("code", code).put("msg", msg)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private MockResponse issueClientToken(RecordedRequest request) throws Exception {
        JSONObject body = new JSONObject(body(request));
        if (!CLIENT_ID.equals(body.optString("client_id")) || !CLIENT_SECRET.equals(body.optString("client_secret"))) {
            return error(401, 401, "invalid client");
        }
        String token = UUID.randomUUID().toString();
        clientTokens.add(token);
        // This token never lapses and stays accepted until the server closes, although OAuth 2.0
        // defines expires_in as the number of seconds after which the token is no longer accepted.
        return json(200, new JSONObject().put("access_token", token).put("expires_in", 3600));
    }

    private MockResponse runFunction(RecordedRequest request) throws Exception {
        if (!clientTokenValid(request)) {
            return error(401, 401, "invalid client token");
        }
        String path = request.getUrl().encodedPath();
        CloudFunction function = functions.get(path.substring(path.lastIndexOf('/') + 1));
        if (function == null) {
            return error(404, 404, "no such function");
        }
        String text = body(request);
        try {
            Object result = function.run(text.isEmpty() ? null : new JSONTokener(text).nextValue());
            return json(200, result instanceof String ? JSONObject.quote((String) result) : JSONObject.wrap(result));
        } catch (FunctionError e) {
            return error(400, e.code, e.getMessage());
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
