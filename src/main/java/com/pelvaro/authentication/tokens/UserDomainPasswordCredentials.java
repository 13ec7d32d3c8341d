package com.pelvaro.authentication.tokens;

import com.pelvaro.authentication.AccountIdentity;

/**
 * A user name, NT domain and password.
 */
public class UserDomainPasswordCredentials implements PasswordBasedToken {

    private String user;

    private String domain;

    private String password;

    /**
     * @param domain the NT domain, may be null or empty
     */
    public UserDomainPasswordCredentials(String user, String domain, String password) {
        this.user = user;
        this.domain = domain;
        this.password = password;
    }

    public String getUser() {
        return user;
    }

    public String getDomain() {
        return domain;
    }

    public String getPassword() {
        return password;
    }

    /**
     * @return user, domain and authority type "NT"
     */
    public AccountIdentity getAccountIdentity() {
        return new AccountIdentity(user, domain, "NT");
    }

    /**
     * @return "DOMAIN\\user", or the user alone when there is no domain
     */
    public String getUserIdentity() {
        if (domain == null || domain.length() == 0) {
            return user;
        }
        return domain + "\\" + user;
    }

    /**
     * The password is left out.
     */
    public String toString() {
        return "UserDomainPasswordCredentials[" + getUserIdentity() + "]";
    }
}
