package com.pelvaro.wi.util;

/**
 * Diagnostic tracing to standard error. A category is on when the system property "trace" lists
 * it, e.g. -Dtrace=Network,SocketPool.
 */
public final class Trace {
    private static final String PROPERTY = "trace";

    private Trace() {
    }

    /**
     * Reads the property on every call; names compare ignoring case.
     */
    public static boolean enabled(String category) {
        String value = System.getProperty(PROPERTY);
        if (value == null) {
            return false;
        }
        String[] names = value.split(",");
        for (int i = 0; i < names.length; ++i) {
            if (names[i].trim().equalsIgnoreCase(category)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes "owner: message"; owner is an object or a Class.
     */
    public static void trace(Object owner, String message) {
        System.err.println(name(owner) + ": " + message);
    }

    /**
     * Writes "owner: message" followed by value; a Throwable value also gets its stack trace.
     */
    public static void trace(Object owner, String message, Object value) {
        System.err.println(name(owner) + ": " + message + value);
        if (value instanceof Throwable) {
            ((Throwable) value).printStackTrace(System.err);
        }
    }

    public static void traceIf(boolean flag, Object owner, String message) {
        if (flag) {
            trace(owner, message);
        }
    }

    public static void traceIf(boolean flag, Object owner, String message, Object value) {
        if (flag) {
            trace(owner, message, value);
        }
    }

    private static String name(Object owner) {
        if (owner instanceof Class) {
            return ((Class) owner).getName();
        }
        return owner.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(owner));
    }
}
