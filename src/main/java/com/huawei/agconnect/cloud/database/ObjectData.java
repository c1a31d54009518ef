/*
 * Wraps a native record of field values addressed either by slot index or by field name. The
 * constructor allocates the native object and throws on a 0 address; every getter and setter
 * forwards the stored pointer plus its index or name to a static native method. Dates travel as
 * 64-bit millisecond values through the int64 path, so getDatetime and getInt64 read the same
 * slot. destroy frees the native object and zeroes the pointer, after which calls pass 0 to native
 * code.
 */
package com.huawei.agconnect.cloud.database;

import java.util.Date;

/**
 * 读写云数据库的接口，提供数据表属性字段的读取和设置
 *
 */
class ObjectData {
    private static final String TAG = "ObjectData";

    /**
     * Address value meaning no native object is held.
     */
    private static final long INVALID_ADDRESS = 0;

    /**
     * Native address owned by this instance, valid from construction until destroy.
     */
    private long mNativePtr;

    /**
     * slotCount is forwarded to native creation; a 0 address throws IllegalStateException, so a
     * constructed instance always starts with a native object.
     */
    public ObjectData(int slotCount) {
        mNativePtr = nativeCreate(slotCount);
        if (mNativePtr == INVALID_ADDRESS) {
            throw new IllegalStateException("NBObjectData InitialObjectData failed.");
        }
    }

    /**
     * Zeroing the pointer makes a second destroy do nothing instead of freeing the same native
     * object twice.
     */
    public void destroy() {
        if (mNativePtr != INVALID_ADDRESS) {
            nativeDestroy(mNativePtr);
            mNativePtr = INVALID_ADDRESS;
        }
    }

    /**
     * Forwards the name to native code and returns its answer unchanged.
     */
    public boolean exist(String name) {
        return nativeExist(mNativePtr, name);
    }

    /**
     * Index-based reads return whatever native code holds for that slot; getType and isNull on the
     * same index report the slot's type and null state.
     */
    public char[] getBlob(int index) {
        return nativeGetBlobByIndex(mNativePtr, index);
    }

    public boolean getBoolean(int index) {
        return nativeGetBooleanByIndex(mNativePtr, index);
    }

    /**
     * Reads the slot as int64 milliseconds since the epoch, so a stored 1000 gives a Date one
     * second after the epoch.
     */
    public Date getDatetime(int index) {
        long time = nativeGetInt64ByIndex(mNativePtr, index);
        return new Date(time);
    }

    public double getDouble(int index) {
        return nativeGetDoubleByIndex(mNativePtr, index);
    }

    public short getInt16(int index) {
        return nativeGetInt16ByIndex(mNativePtr, index);
    }

    public int getInt32(int index) {
        return nativeGetInt32ByIndex(mNativePtr, index);
    }

    public long getInt64(int index) {
        return nativeGetInt64ByIndex(mNativePtr, index);
    }

    public byte getInt8(int index) {
        return nativeGetInt8ByIndex(mNativePtr, index);
    }

    public int getMode() {
        return nativeGetMode(mNativePtr);
    }

    public String getName(int index) {
        return nativeGetNameByIndex(mNativePtr, index);
    }

    /**
     * Exposes the raw native address for passing to other native calls; returns 0 after destroy.
     */
    public long getObjectDataPtr() {
        return this.mNativePtr;
    }

    public String getString(int index) {
        return nativeGetStringByIndex(mNativePtr, index);
    }

    public int getType(int index) {
        return nativeGetTypeByIndex(mNativePtr, index);
    }

    public int getValuesCount() {
        return nativeGetValueCount(mNativePtr);
    }

    public boolean isNull(int index) {
        return nativeIsNullByIndex(mNativePtr, index);
    }

    public boolean putBlob(int index, byte[] value, int size) {
        return nativePutBlobByIndex(mNativePtr, index, value, size);
    }

    public boolean putBoolean(int index, boolean value) {
        return nativePutBooleanByIndex(mNativePtr, index, value);
    }

    /**
     * date must be non-null because getTime is called on it; the value is stored as milliseconds,
     * so getInt64 on the same index returns the same number.
     */
    public boolean putDatetime(int index, Date date) {
        long time = date.getTime();
        return nativePutInt64ByIndex(mNativePtr, index, time);
    }

    public boolean putDouble(int index, double value) {
        return nativePutDoubleByIndex(mNativePtr, index, value);
    }

    public boolean putFloat(int index, float value) {
        return nativePutFloatByIndex(mNativePtr, index, value);
    }

    public boolean putInt16(int index, short value) {
        return nativePutInt16ByIndex(mNativePtr, index, value);
    }

    public boolean putInt32(int index, int value) {
        return nativePutInt32ByIndex(mNativePtr, index, value);
    }

    public boolean putInt64(int index, long value) {
        return nativePutInt64ByIndex(mNativePtr, index, value);
    }

    public boolean putInt8(int index, byte value) {
        return nativePutInt8ByIndex(mNativePtr, index, value);
    }

    public boolean putNull(int index, int typeValue) {
        return nativePutNullByIndex(mNativePtr, index, typeValue);
    }

    public boolean putString(int index, String value) {
        return nativePutStringByIndex(mNativePtr, index, value);
    }

    /**
     * Same parameters as putString but routed to a separate native setter, so text and string
     * values reach native code by different calls.
     */
    public boolean putText(int index, String value) {
        return nativePutTextByIndex(mNativePtr, index, value);
    }

    public boolean remove(String name) {
        return nativeRemove(mNativePtr, name);
    }

    /**
     * length is forwarded as given, separately from strArr, and the native result is returned
     * unchanged.
     */
    public int setNameTable(String[] strArr, int length) {
        return nativeSetNameTable(mNativePtr, strArr, length);
    }


    /**
     * Name-addressed counterparts of the index accessors above; each forwards the name unchanged
     * along with the native pointer.
     */
    public char[] getBlob(String name) {
        return nativeGetBlobByName(mNativePtr, name);
    }

    public double getDouble(String name) {
        return nativeGetDoubleByName(mNativePtr, name);
    }

    public short getInt16(String name) {
        return nativeGetInt16ByName(mNativePtr, name);
    }

    public int getInt32(String name) {
        return nativeGetInt32ByName(mNativePtr, name);
    }

    public long getInt64(String name) {
        return nativeGetInt64ByName(mNativePtr, name);
    }

    public byte getInt8(String name) {
        return nativeGetInt8ByName(mNativePtr, name);
    }

    public String getString(String name) {
        return nativeGetStringByName(mNativePtr, name);
    }

    public int getType(String name) {
        return nativeGetTypeByName(mNativePtr, name);
    }

    public boolean isNull(String name) {
        return nativeIsNullByName(mNativePtr, name);
    }

    public boolean putBlob(String name, char[] value, int length) {
        return nativePutBlobByName(mNativePtr, name, value, length);
    }

    public boolean putDouble(String name, double value) {
        return nativePutDoubleByName(mNativePtr, name, value);
    }

    public boolean putInt16(String name, short value) {
        return nativePutInt16ByName(mNativePtr, name, value);
    }

    public boolean putInt32(String name, int value) {
        return nativePutInt32ByName(mNativePtr, name, value);
    }

    public boolean putInt64(String name, long value) {
        return nativePutInt64ByName(mNativePtr, name, value);
    }

    public boolean putInt8(String name, byte value) {
        return nativePutInt8ByName(mNativePtr, name, value);
    }

    public boolean putNull(String name, int typeValue) {
        return nativePutNullByName(mNativePtr, name, typeValue);
    }

    public boolean putString(String name, String value) {
        return nativePutStringByName(mNativePtr, name, value);
    }

    /**
     * Name-based twin of getDatetime, reading milliseconds through the int64 path.
     */
    public Date getDatetime(String name) {
        long time = nativeGetInt64ByName(mNativePtr, name);
        return new Date(time);
    }

    /**
     * date must be non-null; stored as milliseconds, so getInt64 with the same name returns the
     * same value.
     */
    public boolean putDatetime(String name, Date date) {
        long time = date.getTime();
        return nativePutInt64ByName(mNativePtr, name, time);
    }

    /**
     * Native entry points are static and take the object address explicitly, so each wrapper
     * passes mNativePtr itself.
     */
    private native static long nativeCreate(int slotCount);

    private native static boolean nativeExist(long nativeObjectDataHandle, String name);

    private native static char[] nativeGetBlobByIndex(long nativeObjectDataHandle, int index);

    private native static boolean nativeGetBooleanByIndex(long nativeObjectDataHandle, int index);

    private native static double nativeGetDoubleByIndex(long nativeObjectDataHandle, int index);

    private native static short nativeGetInt16ByIndex(long nativeObjectDataHandle, int index);

    private native static int nativeGetInt32ByIndex(long nativeObjectDataHandle, int index);

    private native static long nativeGetInt64ByIndex(long nativeObjectDataHandle, int index);

    private native static byte nativeGetInt8ByIndex(long nativeObjectDataHandle, int index);

    private native static int nativeGetMode(long nativeObjectDataHandle);

    private native static String nativeGetNameByIndex(long nativeObjectDataHandle, int index);

    private native static String nativeGetStringByIndex(long nativeObjectDataHandle, int index);

    private native static int nativeGetTypeByIndex(long nativeObjectDataHandle, int index);

    private native static int nativeGetValueCount(long nativeObjectDataHandle);

    private native static boolean nativeIsNullByIndex(long nativeObjectDataHandle, int index);

    private native static boolean nativePutBlobByIndex(long nativeObjectDataHandle, int index, byte[] bArr, int size);

    private native static boolean nativePutBooleanByIndex(long nativeObjectDataHandle, int index, boolean value);

    private native static boolean nativePutDoubleByIndex(long nativeObjectDataHandle, int index, double value);

    private native static boolean nativePutFloatByIndex(long nativeObjectDataHandle, int index, float value);

    private native static boolean nativePutInt16ByIndex(long nativeObjectDataHandle, int index, short value);

    private native static boolean nativePutInt32ByIndex(long nativeObjectDataHandle, int index, int value);

    private native static boolean nativePutInt64ByIndex(long nativeObjectDataHandle, int index, long value);

    private native static boolean nativePutInt8ByIndex(long nativeObjectDataHandle, int index, byte value);

    private native static boolean nativePutNullByIndex(long nativeObjectDataHandle, int index, int typeValue);

    private native static boolean nativePutStringByIndex(long nativeObjectDataHandle, int index, String value);

    private native static boolean nativePutTextByIndex(long nativeObjectDataHandle, int index, String value);

    private native static boolean nativeRemove(long nativeObjectDataHandle, String name);

    private native static int nativeSetNameTable(long nativeObjectDataHandle, String[] value, int length);

    private native static char[] nativeGetBlobByName(long nativeObjectDataHandle, String name);

    private native static double nativeGetDoubleByName(long nativeObjectDataHandle, String name);

    private native static short nativeGetInt16ByName(long nativeObjectDataHandle, String name);

    private native static int nativeGetInt32ByName(long nativeObjectDataHandle, String name);

    private native static long nativeGetInt64ByName(long nativeObjectDataHandle, String name);

    private native static byte nativeGetInt8ByName(long nativeObjectDataHandle, String name);

    private native static String nativeGetStringByName(long nativeObjectDataHandle, String name);

    private native static int nativeGetTypeByName(long nativeObjectDataHandle, String name);

    private native static boolean nativeIsNullByName(long nativeObjectDataHandle, String name);

    private native static boolean nativePutBlobByName(long nativeObjectDataHandle, String name, char[] value,
                                                     int length);

    private native static boolean nativePutDoubleByName(long nativeObjectDataHandle, String name, double value);

    private native static boolean nativePutInt16ByName(long nativeObjectDataHandle, String name, short value);

    private native static boolean nativePutInt32ByName(long nativeObjectDataHandle, String name, int value);

    private native static boolean nativePutInt64ByName(long nativeObjectDataHandle, String name, long value);

    private native static boolean nativePutInt8ByName(long nativeObjectDataHandle, String name, byte value);

    private native static boolean nativePutNullByName(long nativeObjectDataHandle, String name, int typeValue);

    private native static boolean nativePutStringByName(long nativeObjectDataHandle, String name, String value);

    /**
     * Called only from destroy, and only with a non-zero address.
     */
    private native static void nativeDestroy(long nativeObjectDataHandle);

}
