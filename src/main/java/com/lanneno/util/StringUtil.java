package com.lanneno.util;

public class StringUtil {

    /**
     * True for null or "" only. Text is not trimmed, so a watermark made of spaces is still drawn.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
