package com.pelvaro.wing;

import com.pelvaro.authentication.tokens.AccessToken;

/**
 * The password in the access token has expired and must be changed.
 */
public class PasswordExpiredException extends AccessTokenException {

    public PasswordExpiredException(String serverName, AccessToken accessToken, String sessionId,
                                    AccessTokenValidator validator, PasswordChanger passwordChanger) {
        super("Password expired on " + serverName);
    }
}
