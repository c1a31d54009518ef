/*
 * File helpers that keep I/O errors from escaping: one reads a file's length, the other closes any
 * Closeable and only logs failures.
 */
package com.huawei.agconnect.cloud.storage.internal.util;

import android.util.Log;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class FileUtil {
    // Returns -1 when the file cannot be opened or read.
    public static Long getFileSize(String tempSrcFilePath) {
        RandomAccessFile raf = null;
        long tempSrcFileLength = -1L;
        try {
            // Opening fails with FileNotFoundException for a missing file or a directory, and both
            // cases give -1.
            raf = new RandomAccessFile(tempSrcFilePath, "r");
            tempSrcFileLength = raf.length();
        } catch (FileNotFoundException fileNotFoundException) {
            tempSrcFileLength = -1L;
        } catch (IOException e) {
            tempSrcFileLength = -1L;
        } finally {
            // Closing runs on every path; a close failure is only logged and leaves the length
            // already read unchanged.
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (Exception e) {
                Log.e("FileUtil", "an I/O error occurs when close RandomAccessFile.");
            }
        }
        return tempSrcFileLength;
    }

    public static void closeQuietly(Closeable stream) {
        // A null stream is a no-op.
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException ignored) {
            Log.e("FileUtil", "an I/O error occurs when close stream.");
        }
    }
}
