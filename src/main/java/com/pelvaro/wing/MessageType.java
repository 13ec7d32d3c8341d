package com.pelvaro.wing;

/**
 * Severity of a diagnostic message.
 */
public enum MessageType {
    ERROR,
    INFORMATION
}
