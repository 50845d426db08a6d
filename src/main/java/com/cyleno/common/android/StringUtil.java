package com.cyleno.common.android;

public class StringUtil {

    /**
     * No trimming: a string of spaces is not empty.
     */
    public static boolean isEmptyOrNull(String string) {
        // Null counts as empty, so callers need no separate null check.
        return string == null || string.length() == 0;
    }
}
