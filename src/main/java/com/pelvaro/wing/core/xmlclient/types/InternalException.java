package com.pelvaro.wing.core.xmlclient.types;

/**
 * Unchecked error for a misuse of the client itself, such as a required request value left unset
 * or a missing marshaller. The message is the error id.
 */
public class InternalException extends RuntimeException {

    public InternalException(String errid) {
        super(errid);
    }
}
