/*
 * Exercises FunctionCallableImpl against a local GatewayServer: each test deploys handlers by
 * name, calls them through an AGConnectInstance built from the gateway's config, and waits on the
 * returned ResultTask. Successful calls are read both as raw JSON text and as typed objects,
 * failures as AGCFunctionException codes and messages, and per-callable timeouts are checked.
 * setUp runs before each test so the instance points at a fresh gateway with "sum" deployed, and
 * tearDown closes that gateway afterwards.
 */
package com.huawei.agconnect.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.function.internal.FunctionCallableImpl;

import gateway.GatewayServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tasks.AsyncExecutor;
import tasks.ResultTask;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FunctionCallableTest {
    /** The typed result of the "sum" function. */
    public static class Sum {
        /**
         * Read back from the response's "sum" and "numbers" keys, as the asserts on 6 and [1, 2,
         * 3] below show.
         */
        public int sum;
        public List<Integer> numbers;
    }

    private GatewayServer gateway;

    private AGConnectInstance instance;

    @Before
    public void setUp() throws Exception {
        gateway = new GatewayServer();
        instance = AGConnectInstance.initialize(RuntimeEnvironment.getApplication(), gateway.config());
        // The handler casts its input to JSONObject, so callers must send a map holding a
        // "numbers" array; for [1, 2, 3] it returns {"sum":6,"numbers":[1,2,3]}.
        gateway.deploy("sum", input -> {
            JSONArray numbers = ((JSONObject) input).getJSONArray("numbers");
            int sum = 0;
            for (int i = 0; i < numbers.length(); i++) {
                sum += numbers.getInt(i);
            }
            return new JSONObject().put("sum", sum).put("numbers", numbers);
        });
    }

    @After
    public void tearDown() throws Exception {
        gateway.close();
    }

    /**
     * Waits at most 10 seconds; a failed task surfaces as an ExecutionException wrapping its
     * cause, which assertFunctionError relies on.
     */
    private static FunctionResult await(ResultTask task) throws Exception {
        return (FunctionResult) AsyncExecutor.await(task, 10, TimeUnit.SECONDS);
    }

    @Test
    public void callReturnsRawAndTypedResult() throws Exception {
        FunctionCallable callable = new FunctionCallableImpl(instance, "sum");
        FunctionResult result = await(callable.call(Collections.singletonMap("numbers", Arrays.asList(1, 2, 3))));
        // getValue() gives the response as JSON text, so it is parsed before the sum is read.
        assertEquals(6, new JSONObject(result.getValue()).getInt("sum"));
        Sum sum = result.getValue(Sum.class);
        assertEquals(6, sum.sum);
        assertEquals(Arrays.asList(1, 2, 3), sum.numbers);
    }

    @Test
    public void callWithoutDataSendsNoInputAndNonObjectResultReadsAsNull() throws Exception {
        // Returning "nothing" only for null input lets the assert below tell that call() with no
        // data sends no input.
        gateway.deploy("echo", input -> input == null ? "nothing" : input);
        FunctionResult result = await(new FunctionCallableImpl(instance, "echo").call());
        // The quotes are stripped so the check holds whether or not the typed read keeps the JSON
        // string's quotes.
        assertEquals("nothing", result.getValue(String.class).replace("\"", ""));
        // A bare string is not an object, so the typed read into Sum is expected to give null
        // rather than throw.
        assertNull(result.getValue(Sum.class));
    }

    @Test
    public void serverErrorBecomesFunctionExceptionWithItsCode() throws Exception {
        gateway.deploy("fail", input -> {
            throw new GatewayServer.FunctionError(4107, "bad input");
        });
        assertFunctionError(new FunctionCallableImpl(instance, "fail").call(1), 4107, "bad input");
        // Calling a name that was never deployed must fail with code 404; the null message skips
        // the message check.
        assertFunctionError(new FunctionCallableImpl(instance, "missing").call(), 404, null);
    }

    @Test
    public void timeoutAppliesToThatCallOnly() throws Exception {
        gateway.deploy("slow", input -> {
            // Sleeps past the 200 ms timeout set below but well within the later 10 second one.
            Thread.sleep(1500);
            return input;
        });
        FunctionCallable slow = new FunctionCallableImpl(instance, "slow");
        FunctionCallable other = new FunctionCallableImpl(instance, "slow");
        // Setting a timeout through clone is expected to return the same instance, while other
        // keeps its default of 70.
        assertTrue(slow == slow.clone(200, TimeUnit.MILLISECONDS));
        assertEquals(200, slow.getTimeout());
        assertEquals(70, other.getTimeout());
        // A call that runs past its timeout is expected to fail with code -1.
        assertFunctionError(slow.call(1), -1, null);
        slow.setTimeout(10, TimeUnit.SECONDS);
        // The raw value of an echoed 1 is its JSON text "1".
        assertEquals("1", await(slow.call(1)).getValue());
    }

    /**
     * Fails unless the task fails with an AGCFunctionException of this code; a null message skips
     * the message check, and a cause of another type makes the cast throw ClassCastException.
     */
    private static void assertFunctionError(ResultTask task, int code, String message) throws Exception {
        try {
            await(task);
            fail("the call should fail");
        } catch (ExecutionException e) {
            AGCFunctionException error = (AGCFunctionException) e.getCause();
            assertEquals(code, error.getCode());
            if (message != null) {
                assertEquals(message, error.getErrMsg());
            }
        }
    }
}
