package com.pelvaro.wing;

/**
 * A service that validates access tokens; named by an AccessTokenException as the source of the
 * failure.
 */
public interface AccessTokenValidator {
}
