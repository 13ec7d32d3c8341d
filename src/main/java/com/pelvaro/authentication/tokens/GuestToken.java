package com.pelvaro.authentication.tokens;

import com.pelvaro.authentication.AccountIdentity;

/**
 * An anonymous user. It has no account identity.
 */
public class GuestToken implements AccessToken {

    public AccountIdentity getAccountIdentity() {
        return null;
    }

    public String getUserIdentity() {
        return "Anonymous";
    }

    public String toString() {
        return "GuestToken";
    }
}
