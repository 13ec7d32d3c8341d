package com.pelvaro.wing.types;

/**
 * A remedy the service suggests for an error.
 */
public enum ErrorResolution {
    RESTART_DESKTOP
}
