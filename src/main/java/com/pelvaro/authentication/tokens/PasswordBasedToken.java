package com.pelvaro.authentication.tokens;

/**
 * A token that carries a password.
 */
public interface PasswordBasedToken extends AccessToken {

    String getPassword();
}
