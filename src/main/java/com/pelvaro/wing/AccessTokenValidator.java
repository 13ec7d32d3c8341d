package com.pelvaro.wing;

/**
 * A service that validates access tokens. The constructors of PasswordExpiredException and
 * AccessTokenInvalidException take one but do not keep it.
 */
public interface AccessTokenValidator {
}
