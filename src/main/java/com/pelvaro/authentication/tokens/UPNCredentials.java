package com.pelvaro.authentication.tokens;

import com.pelvaro.authentication.AccountIdentity;

/**
 * A user principal name (user@suffix) and password.
 */
public class UPNCredentials implements PasswordBasedToken {

    private String upn;

    private String password;

    public UPNCredentials(String upn, String password) {
        this.upn = upn;
        this.password = password;
    }

    public String getUPN() {
        return upn;
    }

    public String getPassword() {
        return password;
    }

    /**
     * @return the UPN, no authority, and authority type "UPN"
     */
    public AccountIdentity getAccountIdentity() {
        return new AccountIdentity(upn, null, "UPN");
    }

    /**
     * @return the UPN
     */
    public String getUserIdentity() {
        return upn;
    }

    /**
     * The password is left out.
     */
    public String toString() {
        return "UPNCredentials[" + upn + "]";
    }
}
