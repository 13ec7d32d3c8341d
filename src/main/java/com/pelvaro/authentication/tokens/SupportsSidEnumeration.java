package com.pelvaro.authentication.tokens;

/**
 * Marks a {@link SIDBasedToken} whose SIDs are sent to the service.
 */
public interface SupportsSidEnumeration extends AccessToken {
}
