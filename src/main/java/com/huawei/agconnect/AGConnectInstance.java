package com.huawei.agconnect;

import android.content.Context;

import com.huawei.agconnect.annotation.Singleton;
import com.huawei.agconnect.core.service.auth.AuthProvider;
import com.huawei.agconnect.core.service.auth.CredentialsProvider;
import com.huawei.agconnect.core.service.auth.CredentialsProviderImpl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One started app configuration, with the services that work for it. The app starts the default instance with
 * {@link #initialize(Context, String)}; every part reaches it through {@link #getInstance()}.
 */
public class AGConnectInstance {
    /**
     * The name of the default instance.
     */
    public static final String DEFAULT_INSTANCE = "DEFAULT_INSTANCE";

    /**
     * Each service type and the class that implements it; a class of a part that is not in the build is skipped.
     */
    private static final Map<String, String> SERVICES = new HashMap<>();

    /**
     * A concurrent map lets getInstance read without the lock that initialize holds.
     */
    private static final Map<String, AGConnectInstance> INSTANCES = new ConcurrentHashMap<>();

    static {
        // Keys are interface class names and values are implementation class names held as text.
        // This way a part need not be compiled in, and it is resolved only in createService.
        SERVICES.put(CredentialsProvider.class.getName(), CredentialsProviderImpl.class.getName());
        SERVICES.put(AuthProvider.class.getName(), "com.huawei.agconnect.auth.internal.AuthProviderImpl");
        // The key is given as text, so it must stay equal to AGConnectAuth.class.getName().
        SERVICES.put("com.huawei.agconnect.auth.AGConnectAuth", "com.huawei.agconnect.auth.internal.AGConnectAuthImpl");
    }

    private final Context context;

    private final AGConnectOptions options;

    private final Map<Class<?>, Object> singletons = new ConcurrentHashMap<>();

    private AGConnectInstance(String name, Context context, JSONObject config) {
        // The application context is preferred so the instance does not hold on to a shorter-lived
        // context. The given context is used when there is none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.options = new AGConnectOptions(name, config);
    }

    /**
     * Starts the default instance with the app's context and its JSON configuration; a later call replaces it.
     *
     * @param context the app's context
     * @param jsonConfig the configuration, such as the content of the app's service configuration file
     * @return the default instance
     */
    public static synchronized AGConnectInstance initialize(Context context, String jsonConfig) {
        try {
            AGConnectInstance instance = new AGConnectInstance(DEFAULT_INSTANCE, context, new JSONObject(jsonConfig));
            // This replaces any earlier default instance. Singletons cached in the old instance
            // stay with the old object.
            INSTANCES.put(DEFAULT_INSTANCE, instance);
            return instance;
        } catch (JSONException e) {
            throw new IllegalArgumentException("the configuration is not a JSON object", e);
        }
    }

    /**
     * Returns the default instance, or null before {@link #initialize(Context, String)}.
     */
    public static AGConnectInstance getInstance() {
        return getInstance(DEFAULT_INSTANCE);
    }

    /**
     * Returns the instance of the given name, or null.
     */
    public static AGConnectInstance getInstance(String name) {
        return INSTANCES.get(name);
    }

    public AGConnectOptions getOptions() {
        return options;
    }

    public Context getContext() {
        return context;
    }

    public String getIdentifier() {
        return options.getIdentifier();
    }

    /**
     * Returns this instance's service of the given type, or null when no class of the build serves it. A class
     * marked {@link Singleton} is made once per instance; others are made on each call.
     */
    public <T> T getService(Class<T> type) {
        // Double-checked lookup: the fast path reads the concurrent map without locking. The
        // second check inside the lock stops two threads from making two singletons of one type.
        Object service = singletons.get(type);
        if (service == null) {
            synchronized (singletons) {
                service = singletons.get(type);
                if (service == null) {
                    service = createService(type);
                    // Null results and unmarked classes are not cached, so a missing class is
                    // looked up again on every call.
                    if (service != null && service.getClass().isAnnotationPresent(Singleton.class)) {
                        singletons.put(type, service);
                    }
                }
            }
        }
        // This throws ClassCastException when the mapped class does not implement the requested
        // type.
        return type.cast(service);
    }

    private Object createService(Class<?> type) {
        String className = SERVICES.get(type.getName());
        if (className == null) {
            return null;
        }
        try {
            // Every service class needs a (Context, AGConnectInstance) constructor. Without one,
            // the error below becomes an IllegalStateException.
            return Class.forName(className).getDeclaredConstructor(Context.class, AGConnectInstance.class)
                    .newInstance(context, this);
        } catch (ClassNotFoundException e) {
            // A missing class means its part is not in the build, which is reported as no service.
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }
}
