package com.pelvaro.authentication.tokens;

import com.pelvaro.authentication.AccountIdentity;

/**
 * An anonymous user. It has no account identity.
 */
public class GuestToken implements AccessToken {

    private static final String ANONYMOUS = "Anonymous";

    public GuestToken() {
    }

    /**
     * @return null: a guest has no account
     */
    public AccountIdentity getAccountIdentity() {
        return null;
    }

    /**
     * @return "Anonymous"
     */
    public String getUserIdentity() {
        return ANONYMOUS;
    }

    public String toString() {
        return "GuestToken";
    }
}
