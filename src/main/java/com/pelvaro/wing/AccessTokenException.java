package com.pelvaro.wing;

/**
 * A server refused an access token. The subclass tells why.
 */
public abstract class AccessTokenException extends Exception {

    protected AccessTokenException(String message) {
        super(message);
    }
}
