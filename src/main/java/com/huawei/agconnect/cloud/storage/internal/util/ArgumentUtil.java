/*
 * Small argument checks and string tests used for validation.
 */
package com.huawei.agconnect.cloud.storage.internal.util;

public final class ArgumentUtil {
  public static int checkPositive(int param, String errorMsg) {
    if (param > 0) {
      return param;
    } else {
      // Zero counts as too low: checkPositive(0, "size") throws with the message "size too low.".
      throw new IllegalArgumentException(errorMsg + " too low.");
    }
  }

  public static int requirePositive(int value, String name) {
    return checkPositive(value, name);
  }

  public static boolean isNullOrEmpty(String str) {
    return str == null || str.isEmpty();
  }

  public static boolean isInvalidHostError(String str) {
    // The string must be non-null; null throws NullPointerException.
    return str.startsWith("Invalid URL host");
  }
}
