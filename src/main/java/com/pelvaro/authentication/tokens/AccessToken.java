package com.pelvaro.authentication.tokens;

import com.pelvaro.authentication.AccountIdentity;

/**
 * The credentials a user presents to a service.
 * <p>
 * Concrete tokens: {@link UserDomainPasswordCredentials}, {@link UPNCredentials} and
 * {@link NDSCredentials} (all {@link PasswordBasedToken}), and {@link GuestToken}. Tokens of the
 * other kinds ({@link SIDBasedToken}, {@link WindowsToken}, {@link AllUserToken}, with
 * {@link SupportsSidEnumeration}) are implemented by the library's caller.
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
