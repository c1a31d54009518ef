/*
 * Converts between Java values and org.json values by reflection, for request and response bodies
 * and for stored settings. toJson walks a value recursively into a JSONObject, a JSONArray or a
 * plain value; convert walks parsed JSON back into a target type, using the generic type arguments
 * of fields, lists and maps for nested items. The two adapters wrap these for BackendService,
 * turning read failures into IOException.
 */
package com.huawei.agconnect.https.adapter;

import com.huawei.agconnect.https.Adapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns body objects into JSON text and JSON text into objects: maps, lists, arrays and plain values
 * map to their JSON forms, and any other object maps to a JSON object of its fields, by field name.
 */
public class JsonBodyAdapterFactory implements Adapter.Factory {

    @Override
    public Adapter<Object, String> requestBodyAdapter() {
        return new Adapter<Object, String>() {
            @Override
            public String adapt(Object value) {
                // A null body stays null, which BackendService sends as an empty POST body;
                // String.valueOf leaves a String unquoted, so a body "x" is sent as x, while a
                // JSONObject becomes its text.
                return value == null ? null : String.valueOf(toJson(value));
            }
        };
    }

    @Override
    public <T> Adapter<String, T> responseBodyAdapter(final Class<T> type) {
        return new Adapter<String, T>() {
            @Override
            public T adapt(String value) throws IOException {
                try {
                    // Empty or null text gives null; JSON, reflection and runtime failures alike
                    // become IOException, which BackendService reports as an AGCException with
                    // code -1.
                    return value == null || value.isEmpty() ? null : fromJson(new JSONTokener(value).nextValue(), type);
                } catch (JSONException | ReflectiveOperationException | RuntimeException e) {
                    throw new IOException("cannot read the response as " + type.getSimpleName() + ": " + e.getMessage(), e);
                }
            }
        };
    }

    /**
     * Returns the JSON form of a value: a JSONObject, a JSONArray, a string, a number, a boolean or JSONObject.NULL.
     */
    public static Object toJson(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof JSONObject || value instanceof JSONArray || value instanceof String
                || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        // An enum is written by toString, which for an enum without its own toString is its name,
        // the form Enum.valueOf in convert reads back.
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        try {
            if (value instanceof Map) {
                JSONObject object = new JSONObject();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
                }
                return object;
            }
            if (value instanceof Collection || value.getClass().isArray()) {
                JSONArray array = new JSONArray();
                // Collections are copied with toArray, while arrays are read with Array.get, which
                // also boxes primitive arrays: int[]{1, 2} becomes [1,2].
                Object[] items = value instanceof Collection ? ((Collection<?>) value).toArray() : null;
                int length = items != null ? items.length : Array.getLength(value);
                for (int i = 0; i < length; i++) {
                    array.put(toJson(items != null ? items[i] : Array.get(value, i)));
                }
                return array;
            }
            JSONObject object = new JSONObject();
            for (Field field : fieldsOf(value.getClass())) {
                Object fieldValue = field.get(value);
                // Null fields are left out, so reading the object back leaves those fields at the
                // value the no-argument constructor gives.
                if (fieldValue != null) {
                    object.put(field.getName(), toJson(fieldValue));
                }
            }
            return object;
        } catch (JSONException | IllegalAccessException e) {
            throw new IllegalArgumentException("cannot write " + value.getClass().getName() + " as JSON", e);
        }
    }

    /**
     * Returns the value of the given type that a JSON value stands for. An object type gets a new instance made
     * with its no-argument constructor, whose fields are set from the members of the same name; fields without
     * a member keep their value.
     */
    @SuppressWarnings("unchecked")
    public static <T> T fromJson(Object json, Class<T> type)
            throws JSONException, IllegalAccessException, InstantiationException {
        return (T) convert(json, type);
    }

    private static Object convert(Object json, Type type)
            throws JSONException, IllegalAccessException, InstantiationException {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        // A parameterized type such as List<Integer> gives raw List and arguments [Integer]; a
        // plain class gives no arguments.
        Class<?> raw = type instanceof ParameterizedType
                ? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
        Type[] arguments = type instanceof ParameterizedType
                ? ((ParameterizedType) type).getActualTypeArguments() : new Type[0];
        // A JSON value already of the target type, or any value for Object, is returned as parsed,
        // so asking for JSONObject yields the parsed object itself.
        if (raw == Object.class || raw.isInstance(json)) {
            return json;
        }
        if (raw == String.class || raw == CharSequence.class) {
            // Any JSON value becomes its text here: the number 5 gives "5" and an object gives its
            // JSON text.
            return json.toString();
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw) || raw == Boolean.class
                || raw == Character.class) {
            return scalar(json, raw);
        }
        if (raw.isEnum()) {
            return Enum.valueOf(raw.asSubclass(Enum.class), json.toString());
        }
        if (raw.isArray() || Collection.class.isAssignableFrom(raw)) {
            // A non-array value is parsed from its text, so the string "[1,2]" also reads as an
            // array.
            JSONArray array = json instanceof JSONArray ? (JSONArray) json : new JSONArray(json.toString());
            // Items take the array's component type or the collection's first type argument, and
            // otherwise stay as parsed.
            Type item = raw.isArray() ? raw.getComponentType() : arguments.length > 0 ? arguments[0] : Object.class;
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                items.add(convert(array.get(i), item));
            }
            if (!raw.isArray()) {
                // Any collection type receives this ArrayList.
                return items;
            }
            Object result = Array.newInstance(raw.getComponentType(), items.size());
            for (int i = 0; i < items.size(); i++) {
                Array.set(result, i, items.get(i));
            }
            return result;
        }
        // Anything left must be a JSON object, parsed from its text when it is not one already.
        JSONObject object = json instanceof JSONObject ? (JSONObject) json : new JSONObject(json.toString());
        if (Map.class.isAssignableFrom(raw)) {
            Map<String, Object> map = new LinkedHashMap<>();
            // Keys keep their JSON order in a LinkedHashMap; values take the map's second type
            // argument.
            Type valueType = arguments.length > 1 ? arguments[1] : Object.class;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, convert(object.get(key), valueType));
            }
            return map;
        }
        Object instance = newInstance(raw);
        for (Field field : fieldsOf(raw)) {
            if (object.has(field.getName())) {
                Object value = convert(object.get(field.getName()), field.getGenericType());
                // A null JSON member is not written into a primitive field, so {"count":null}
                // leaves an int count at the value its constructor gave.
                if (value != null || !field.getType().isPrimitive()) {
                    field.set(instance, value);
                }
            }
        }
        return instance;
    }

    private static Object scalar(Object json, Class<?> type) {
        if (type == boolean.class || type == Boolean.class) {
            // Text other than true, ignoring case, gives false, as does the number 1.
            return json instanceof Boolean ? json : Boolean.valueOf(json.toString());
        }
        if (type == char.class || type == Character.class) {
            return json.toString().charAt(0);
        }
        // Text is parsed as a double and then narrowed: "12.7" read as int gives 12.
        Number number = json instanceof Number ? (Number) json : Double.valueOf(json.toString());
        if (type == int.class || type == Integer.class) {
            return number.intValue();
        }
        if (type == long.class || type == Long.class) {
            // A string is parsed straight as a long so values above 2^53 keep every digit instead
            // of being rounded through a double.
            return json instanceof String ? Long.valueOf((String) json) : number.longValue();
        }
        if (type == short.class || type == Short.class) {
            return number.shortValue();
        }
        if (type == byte.class || type == Byte.class) {
            return number.byteValue();
        }
        if (type == float.class || type == Float.class) {
            return number.floatValue();
        }
        // double and Double end here, as does any other Number subtype.
        return number.doubleValue();
    }

    private static Object newInstance(Class<?> type) throws InstantiationException, IllegalAccessException {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            // Makes private no-argument constructors usable.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (NoSuchMethodException | InvocationTargetException e) {
            // A missing constructor or one that throws is reported as InstantiationException with
            // the underlying exception as its cause.
            InstantiationException exception = new InstantiationException("cannot create " + type.getName());
            exception.initCause(e);
            throw exception;
        }
    }

    private static List<Field> fieldsOf(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // Fields of the class come first, then those of each superclass up to Object.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Static, transient and synthetic fields, such as an inner class's reference to
                // its outer instance, are never read or written.
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
