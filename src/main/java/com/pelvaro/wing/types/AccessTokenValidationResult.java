package com.pelvaro.wing.types;

/**
 * Why an access token failed validation.
 */
public enum AccessTokenValidationResult {
    FAILED,
    FAILED_ACCOUNT_DISABLED,
    FAILED_ACCOUNT_LOCKED_OUT,
    FAILED_ACCOUNT_EXPIRED,
    FAILED_SECRET_EXPIRED,
    FAILED_OUTSIDE_LOGIN_HOURS
}
