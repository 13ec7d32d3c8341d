package com.pelvaro.authentication.tokens;

import com.pelvaro.authentication.AccountIdentity;

/**
 * The credentials a user presents to a service.
 */
public interface AccessToken {

    /**
     * @return the account the token stands for, or null for an anonymous token
     */
    AccountIdentity getAccountIdentity();

    /**
     * @return the user's name as shown in messages and sent as the SAM ID
     */
    String getUserIdentity();
}
