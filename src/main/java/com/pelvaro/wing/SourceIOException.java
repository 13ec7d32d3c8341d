package com.pelvaro.wing;

import java.io.IOException;

/**
 * No source (such as an STA server) could serve the request.
 */
public class SourceIOException extends IOException {

    public SourceIOException(String message) {
        super(message);
    }
}
