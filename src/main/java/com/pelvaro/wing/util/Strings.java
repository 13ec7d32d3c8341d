package com.pelvaro.wing.util;

import java.nio.charset.StandardCharsets;

/**
 * String helpers.
 */
public final class Strings {

    private Strings() {
    }

    /**
     * @return true for null or ""
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static byte[] toUTF16LEBytes(String s) {
        return s.getBytes(StandardCharsets.UTF_16LE);
    }

    public static String fromUTF16LEBytes(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_16LE);
    }
}
