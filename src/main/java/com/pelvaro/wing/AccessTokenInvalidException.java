package com.pelvaro.wing;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.wing.types.AccessTokenValidationResult;

/**
 * The access token was rejected; the result says how.
 */
public class AccessTokenInvalidException extends AccessTokenException {
    private final AccessTokenValidationResult result;

    public AccessTokenInvalidException(String serverName, AccessToken accessToken, String sessionId,
                                       AccessTokenValidator validator, AccessTokenValidationResult result) {
        super("Access token rejected by " + serverName + ": " + result,
              serverName, accessToken, sessionId, validator);
        this.result = result;
    }
}
