package com.pelvaro.wing;

import com.pelvaro.authentication.tokens.AccessToken;

/**
 * A server refused an access token. The subclass tells why.
 */
public abstract class AccessTokenException extends Exception {
    private final String serverName;
    private final AccessToken accessToken;
    private final String sessionId;
    private final AccessTokenValidator validator;

    protected AccessTokenException(String message, String serverName, AccessToken accessToken,
                                   String sessionId, AccessTokenValidator validator) {
        super(message);
        this.serverName = serverName;
        this.accessToken = accessToken;
        this.sessionId = sessionId;
        this.validator = validator;
    }
}
