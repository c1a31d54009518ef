/*
 * Tests BackendService.sendRequest end to end against the gateway. A request object whose fields
 * carry @Url, @Header and @Body annotations is sent as a POST, and the JSON reply is either mapped
 * onto a typed class or turned into an AGCException. Each test routes /test/ to its own handler,
 * and send waits on the returned task.
 */
package com.huawei.agconnect.common.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.exception.AGCException;
import com.huawei.agconnect.https.annotation.Body;
import com.huawei.agconnect.https.annotation.Header;
import com.huawei.agconnect.https.annotation.Url;

import gateway.GatewayServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tasks.AsyncExecutor;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import mockwebserver3.MockResponse;
import mockwebserver3.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class BackendServiceTest {
    static class EchoRequest extends BaseRequest {
        @Url
        private String url = "http://localhost/test/echo?x=1";

        @Header("trace")
        private String trace = "t-1";

        @Header("unset")
        private String unset;

        @Body
        private Object body = Collections.singletonMap("items", Arrays.asList("a", "b"));
    }

    /** The typed answer. */
    public static class Answer {
        /**
         * Filled from the JSON reply by field name, including the string list and the nested inner
         * object.
         */
        String name;
        long count;
        List<String> tags;
        Answer inner;
    }

    private GatewayServer gateway;

    /**
     * Set by the route handler when the gateway receives the request and read afterwards by the
     * test thread.
     */
    private final AtomicReference<RecordedRequest> received = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        gateway = new GatewayServer();
        AGConnectInstance.initialize(RuntimeEnvironment.getApplication(), gateway.config());
    }

    @After
    public void tearDown() throws Exception {
        gateway.close();
    }

    /**
     * Requests a client token only when the flag is set; waits up to 10 seconds, and a failure
     * reaches the caller as an ExecutionException.
     */
    private <T> T send(Class<T> type, boolean clientToken) throws Exception {
        return AsyncExecutor.await(BackendService.sendRequest(new EchoRequest(), BackendService.POST, type,
                new BackendService.Options.Builder().clientToken(clientToken).accessToken(true)
                        .app(AGConnectInstance.getInstance()).build()), 10, TimeUnit.SECONDS);
    }

    @Test
    public void sendsToTheGatewayWithHeadersAndJsonBody() throws Exception {
        gateway.route("/test/", request -> {
            received.set(request);
            return GatewayServer.json(200, "{\"name\":\"n\",\"count\":3,\"tags\":[\"x\"],\"inner\":{\"name\":\"i\"}}");
        });
        Answer answer = send(Answer.class, true);
        assertEquals("n", answer.name);
        assertEquals(3, answer.count);
        assertEquals(Collections.singletonList("x"), answer.tags);
        assertEquals("i", answer.inner.name);

        RecordedRequest request = received.get();
        assertEquals("POST", request.getMethod());
        assertEquals("/test/echo?x=1", request.getTarget());
        assertTrue(gateway.clientTokenValid(request));
        assertEquals("t-1", request.getHeaders().get("trace"));
        assertEquals(GatewayServer.CLIENT_ID, request.getHeaders().get("client_id"));
        assertEquals(null, request.getHeaders().get("unset"));
        // Although accessToken(true) is set, no access_token header reaches the gateway, while the
        // client token validates.
        assertEquals(null, request.getHeaders().get("access_token"));
        assertEquals("[\"a\",\"b\"]", new JSONObject(GatewayServer.body(request)).getJSONArray("items").toString());
    }

    @Test
    public void errorsCarryTheServersCodeOrTheStatus() throws Exception {
        // A gateway error body yields its own code and message; a bare 503 yields the status as
        // the code and the body text as the message; a 200 whose body is a JSON array yields code
        // -1 with some non-null message.
        gateway.route("/test/", request -> GatewayServer.error(403, 7, "not allowed"));
        assertError(7, "not allowed", true);
        gateway.route("/test/", request -> new MockResponse.Builder().code(503).body("down").build());
        assertError(503, "down", false);
        gateway.route("/test/", request -> GatewayServer.json(200, "[1]"));
        assertError(-1, null, false);
    }

    /**
     * The cause is cast to AGCException. The message is compared only when one is expected,
     * otherwise it just has to be non-null.
     */
    private void assertError(int code, String message, boolean clientToken) throws Exception {
        try {
            send(Answer.class, clientToken);
            fail("the request should fail");
        } catch (ExecutionException e) {
            AGCException error = (AGCException) e.getCause();
            assertEquals(code, error.getCode());
            assertNotNull(error.getErrMsg());
            if (message != null) {
                assertEquals(message, error.getErrMsg());
            }
        }
    }
}
