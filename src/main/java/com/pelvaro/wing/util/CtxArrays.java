package com.pelvaro.wing.util;

/**
 * Array helpers.
 */
public final class CtxArrays {

    private CtxArrays() {
    }

    /**
     * @param array may be null, which contains nothing
     * @return true if an element equals item (or both are null)
     */
    public static boolean contains(Object[] array, Object item) {
        if (array == null) {
            return false;
        }
        for (int i = 0; i < array.length; ++i) {
            if (item == null ? array[i] == null : item.equals(array[i])) {
                return true;
            }
        }
        return false;
    }
}
