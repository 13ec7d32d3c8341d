package com.pelvaro.wing;

import com.pelvaro.wing.util.LocalizableString;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes diagnostic messages to the java.util.logging logger "com.pelvaro.wing": ERROR as SEVERE,
 * INFORMATION as INFO. The record's message is the formatted text of the LocalizableString.
 */
public class DiagnosticLogger {
    /** Held here so the logger, and any handler attached to it, is not collected. */
    private static final Logger LOGGER = Logger.getLogger("com.pelvaro.wing");

    DiagnosticLogger() {
    }

    public void log(MessageType type, LocalizableString message) {
        this.log(type, message, null);
    }

    public void log(MessageType type, LocalizableString message, Throwable t) {
        LOGGER.log(type == MessageType.ERROR ? Level.SEVERE : Level.INFO, String.valueOf(message), t);
    }
}
