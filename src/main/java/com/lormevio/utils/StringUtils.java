package com.lormevio.utils;

public final class StringUtils {

    /**
     * True for null and for "", not for blanks.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
