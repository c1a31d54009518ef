package com.huawei.agconnect.cloud.storage.core.net.common;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Character sets used to read responses.
 */
public final class CharsetConstants {
    /**
     * The same object as StandardCharsets.UTF_8; no lookup by name, so nothing can throw.
     */
    public static final Charset UTF_8 = StandardCharsets.UTF_8;

    private CharsetConstants() {
    }
}
