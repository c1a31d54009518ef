/*
 * Handle for one snapshot listener registration; remove unregisters it in native code and notifies
 * the callback at most once.
 */
package com.huawei.agconnect.cloud.database;

/**
 * 监听事件的句柄，通过调用 ListenerHandler 的 remove 方法可以取消本次对端云通道的监听
 *
 */
public class ListenerHandler {
    /**
     * Static, so removals on every handler instance are serialized through one lock.
     */
    private static final Object LOCK = new Object();

    private static final String TAG = "ListenerHandler";

    private long nativeNSHandle;

    private RemoveCallback callBack;

    private String mRegionName;

    private String registerId;

    public ListenerHandler(String regionName, long nativeNSHandle, String registerId, RemoveCallback callBack) {
        this.mRegionName = regionName;
        this.nativeNSHandle = nativeNSHandle;
        this.registerId = registerId;
        this.callBack = callBack;
    }

    /**
     * After the first call the handle is 0 and the callback null, so repeated calls neither
     * unregister again nor notify again.
     */
    public void remove() {
        synchronized (LOCK) {
            if (nativeNSHandle != 0) {
                nativeUnRegisterSnapshot(nativeNSHandle, registerId);
            }

            if (callBack != null) {
                callBack.onRemoved(this);
                callBack = null;
            }
            nativeNSHandle = 0L;
        }
    }

    /**
     * Leaves the native handle at 0, so remove on such an instance unregisters nothing.
     */
    private ListenerHandler() {
        this.callBack = null;
    }

    private native void nativeUnRegisterSnapshot(long nativeNSHandle, String registerId);

    public interface RemoveCallback {
        void onRemoved(ListenerHandler handler);
    }
}
