package example;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.function.FunctionResult;
import com.huawei.agconnect.function.internal.FunctionCallableImpl;

import gateway.GatewayServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tasks.AsyncExecutor;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Shows each part of the library at work against the gateway stand-in, with Robolectric as the Android host.
 * Run it with: mvn -B -q test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /** What the "sum" function answers. */
    public static class Sum {
        public double sum;
    }

    @Test
    public void run() throws Exception {
        try (GatewayServer gateway = new GatewayServer()) {
            AGConnectInstance instance = AGConnectInstance.initialize(RuntimeEnvironment.getApplication(),
                    gateway.config());

            // Cloud functions: deploy a function on the stand-in and call it twice.
            gateway.deploy("sum", input -> {
                JSONArray numbers = ((JSONObject) input).getJSONArray("numbers");
                double sum = 0;
                for (int i = 0; i < numbers.length(); i++) {
                    sum += numbers.getDouble(i);
                }
                return new JSONObject().put("sum", sum);
            });
            FunctionCallableImpl sum = new FunctionCallableImpl(instance, "sum");
            for (List<Number> numbers : Arrays.asList(Arrays.<Number>asList(1, 2, 3),
                    Arrays.<Number>asList(10, 20.5, 30))) {
                FunctionResult result = (FunctionResult) AsyncExecutor.await(
                        sum.call(Collections.singletonMap("numbers", numbers)), 10, TimeUnit.SECONDS);
                System.out.println("sum of " + numbers + " = " + result.getValue(Sum.class).sum);
            }
        }
    }
}
