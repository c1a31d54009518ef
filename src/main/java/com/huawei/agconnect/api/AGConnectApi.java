package com.huawei.agconnect.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the components, such as sign-in provider plug-ins, that an app registers by type and name.
 */
public final class AGConnectApi {
    /**
     * There is one registry for the whole process, shared by all instances.
     */
    private static final AGConnectApi INSTANCE = new AGConnectApi();

    /**
     * Linked maps keep registration order for getComponents. Every access is synchronized because
     * these maps are not thread-safe.
     */
    private final Map<Class<?>, Map<String, Object>> components = new LinkedHashMap<>();

    private AGConnectApi() {
    }

    public static AGConnectApi getInstance() {
        return INSTANCE;
    }

    /**
     * Registers a component of the given type under a name; a later one under the same name replaces it.
     */
    public synchronized <T> void register(Class<T> type, String name, T component) {
        Map<String, Object> named = components.get(type);
        if (named == null) {
            named = new LinkedHashMap<>();
            components.put(type, named);
        }
        // The cast fails here, at registration, when an unchecked caller passes the wrong type.
        // Replacing a name keeps its original position in the order.
        named.put(name, type.cast(component));
    }

    public synchronized void unregister(Class<?> type, String name) {
        Map<String, Object> named = components.get(type);
        if (named != null) {
            // The type's map is kept even once empty, and getComponents then returns an empty
            // list.
            named.remove(name);
        }
    }

    /**
     * Returns the names of the components registered for the type, in the order they were registered.
     */
    public synchronized List<String> getComponents(Class<?> type) {
        Map<String, Object> named = components.get(type);
        // A copy is returned, so the caller may change it without touching the registry.
        return named == null ? new ArrayList<String>() : new ArrayList<>(named.keySet());
    }

    /**
     * Returns the component registered for the type under the name, or null.
     */
    public synchronized <T> T getObject(Class<T> type, String name) {
        Map<String, Object> named = components.get(type);
        return named == null ? null : type.cast(named.get(name));
    }
}
