package com.pelvaro.wing;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.wing.types.AccessTokenValidationResult;

/**
 * The access token was rejected; the message names the server and the result.
 */
public class AccessTokenInvalidException extends AccessTokenException {

    public AccessTokenInvalidException(String serverName, AccessToken accessToken, String sessionId,
                                       AccessTokenValidator validator, AccessTokenValidationResult result) {
        super("Access token rejected by " + serverName + ": " + result);
    }
}
