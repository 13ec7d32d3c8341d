package com.pelvaro.authentication.tokens;

/**
 * A token that carries the user's SID and group SIDs.
 */
public interface SIDBasedToken extends AccessToken {

    String getUserSid();

    String[] getGroupSids();
}
