package com.pelvaro.wing.util;

import java.util.Arrays;

/**
 * Array helpers.
 */
public final class CtxArrays {

    private CtxArrays() {
    }

    /**
     * @return true if the array is not null and an element equals item
     */
    public static boolean contains(Object[] array, Object item) {
        return array != null && Arrays.asList(array).contains(item);
    }
}
