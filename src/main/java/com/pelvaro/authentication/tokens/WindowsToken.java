package com.pelvaro.authentication.tokens;

/**
 * Marks a token from a Windows logon, used with integrated authentication.
 */
public interface WindowsToken extends AccessToken {
}
