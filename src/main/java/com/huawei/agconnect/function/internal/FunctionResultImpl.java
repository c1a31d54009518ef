/*
 * Holds a function's raw string response and converts it on demand: a String request returns it
 * untouched, and any other class goes through JsonValueConverter.
 */
package com.huawei.agconnect.function.internal;

import com.huawei.agconnect.function.FunctionResult;
import com.huawei.agconnect.function.internal.util.JsonValueConverter;

import java.security.InvalidParameterException;

import org.json.JSONException;

/**
 * FunctionResult的实现类
 *
 */
public class FunctionResultImpl implements FunctionResult {

    private String value;

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> clazz) {
        if (String.class.equals(clazz)) {
            return (T) value;
        }
        try {
            // Reflection failures while building the target object surface as
            // InvalidParameterException, while a response that is not valid JSON yields null
            // instead of an error.
            return JsonValueConverter.convert(value, clazz);
        } catch (IllegalAccessException e) {
            throw new InvalidParameterException(e.getMessage());
        } catch (InstantiationException e) {
            throw new InvalidParameterException(e.getMessage());
        } catch (JSONException e) {
            // response value not a json object, just return null;
            return null;
        }
    }

    @Override
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
