/*
 * Holds a server timestamp; instances come only from build, and the setter returns this for
 * chaining.
 */
package com.huawei.agconnect.cloud.database;

public final class ServerStatus {
    private long serverTimestamp;

    public static ServerStatus build() {
        return new ServerStatus();
    }

    public long getServerTimestamp() {
        return serverTimestamp;
    }

    /**
     * A null argument stores 0 instead of failing on unboxing.
     */
    public ServerStatus setServerTimestamp(Long serverTimestamp) {
        if (serverTimestamp == null) {
            this.serverTimestamp = 0;
        } else {
            this.serverTimestamp = serverTimestamp;
        }
        return this;
    }

    private ServerStatus() {

    }
}
