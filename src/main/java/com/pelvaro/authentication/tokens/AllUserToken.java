package com.pelvaro.authentication.tokens;

/**
 * Marks a token that stands for all users: no credentials are sent for it.
 */
public interface AllUserToken extends AccessToken {
}
