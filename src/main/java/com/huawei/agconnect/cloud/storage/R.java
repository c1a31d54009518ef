package com.huawei.agconnect.cloud.storage;

public final class R {

    private R() {
        // Exists only to defeat instantiation.
    }
}
