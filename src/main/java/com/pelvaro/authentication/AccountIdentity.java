package com.pelvaro.authentication;

/**
 * Who an access token stands for: an account name, the authority (domain, tree) that holds it,
 * and the authority's type ("NT", "UPN", "NDS").
 */
public class AccountIdentity {

    private String account;

    private String authority;

    private String authorityType;

    /**
     * @param account the account name
     * @param authority the authority, may be null
     * @param authorityType the authority type, may be null
     */
    public AccountIdentity(String account, String authority, String authorityType) {
        this.account = account;
        this.authority = authority;
        this.authorityType = authorityType;
    }

    public String getAccount() {
        return account;
    }

    /**
     * @return the account name, or defaultValue when it is null
     */
    public String getAccount(String defaultValue) {
        return account != null ? account : defaultValue;
    }

    public String getAuthority() {
        return authority;
    }

    /**
     * @return the authority, or defaultValue when it is null
     */
    public String getAuthority(String defaultValue) {
        return authority != null ? authority : defaultValue;
    }

    public String getAuthorityType() {
        return authorityType;
    }
}
