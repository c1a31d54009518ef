/*
 * Stores and reads settings in the default instance's private shared preferences, writing each
 * value as JSON text through a Crypto chosen per call. put turns a value into JSON with
 * JsonBodyAdapterFactory and encrypts it; get decrypts, parses and converts it back, falling back
 * to the default on any failure.
 */
package com.huawei.agconnect.datastore.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.https.adapter.JsonBodyAdapterFactory;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps values in the app's shared preferences: each value is stored as JSON text, passed through the given crypto.
 */
public final class SharedPrefUtil {
    private static final String TAG = "SharedPrefUtil";

    private static final SharedPrefUtil INSTANCE = new SharedPrefUtil();

    /**
     * One Crypto per class, made on first use with its no-argument constructor and reused
     * afterwards.
     */
    private final Map<Class<?>, Crypto> cryptos = new ConcurrentHashMap<>();

    private SharedPrefUtil() {
    }

    public static SharedPrefUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the value under the key, or returns defValue when there is none or it cannot be read.
     */
    public Object get(String fileName, String key, Class<?> type, Object defValue, Class<? extends Crypto> crypto) {
        String stored = prefs(fileName).getString(key, null);
        if (stored == null) {
            return defValue;
        }
        // Any failure here, including a crypto class that cannot be made, is logged and yields
        // defValue rather than an exception.
        try {
            String plain = crypto(crypto).decrypt(stored);
            return plain == null ? defValue : JsonBodyAdapterFactory.fromJson(new JSONTokener(plain).nextValue(), type);
        } catch (Exception e) {
            Logger.w(TAG, "cannot read " + key + ": " + e.getMessage());
            return defValue;
        }
    }

    /**
     * Stores the value under the key; a null value removes the key.
     */
    public void put(String fileName, String key, Class<?> type, Object value, Class<? extends Crypto> crypto) {
        if (value == null) {
            remove(fileName, key);
            return;
        }
        // cast throws ClassCastException when value is not of type; a crypto class that cannot be
        // made throws IllegalArgumentException here, unlike in get.
        Object json = JsonBodyAdapterFactory.toJson(type.cast(value));
        // Strings are quoted so the stored text is a JSON string literal and get's nextValue
        // returns that exact text, not a number, boolean or object it looks like; for example the
        // text 123 is stored as "123".
        String plain = json instanceof String ? JSONObject.quote((String) json) : json.toString();
        // commit writes synchronously before returning.
        prefs(fileName).edit().putString(key, crypto(crypto).encrypt(plain)).commit();
    }

    public void remove(String fileName, String key) {
        prefs(fileName).edit().remove(key).commit();
    }

    private SharedPreferences prefs(String fileName) {
        return AGConnectInstance.getInstance().getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    private Crypto crypto(Class<? extends Crypto> type) {
        Crypto crypto = cryptos.get(type);
        if (crypto == null) {
            try {
                crypto = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot create " + type.getName(), e);
            }
            cryptos.put(type, crypto);
        }
        return crypto;
    }
}
