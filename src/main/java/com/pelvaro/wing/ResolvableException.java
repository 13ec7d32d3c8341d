package com.pelvaro.wing;

/**
 * An error that can suggest ways to resolve it.
 */
public interface ResolvableException {
}
