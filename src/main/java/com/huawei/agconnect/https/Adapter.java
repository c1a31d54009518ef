package com.huawei.agconnect.https;

import java.io.IOException;

/**
 * Converts a value of one form into another, such as a request object into the text of its body.
 *
 * @param <F> the form converted from
 * @param <T> the form converted to
 */
public interface Adapter<F, T> {
    /**
     * Failures are reported as IOException, which BackendService turns into an AGCException with
     * code -1.
     */
    T adapt(F value) throws IOException;

    /**
     * Makes the adapters for request bodies and response bodies.
     */
    interface Factory {
        /**
         * Returns the adapter that turns a body object into the body text.
         */
        Adapter<Object, String> requestBodyAdapter();

        /**
         * Returns the adapter that turns the body text of a response into an object of the given type.
         */
        <T> Adapter<String, T> responseBodyAdapter(Class<T> type);
    }
}
