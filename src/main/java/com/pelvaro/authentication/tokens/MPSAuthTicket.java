package com.pelvaro.authentication.tokens;

import com.pelvaro.authentication.AccountIdentity;

/**
 * A logon ticket issued by the XML service, with the identity it was issued for.
 */
public class MPSAuthTicket {

    private String ticket;

    private AccountIdentity accountIdentity;

    public MPSAuthTicket(String ticket, AccountIdentity accountIdentity) {
        this.ticket = ticket;
        this.accountIdentity = accountIdentity;
    }

    public String getTicket() {
        return ticket;
    }

    public AccountIdentity getAccountIdentity() {
        return accountIdentity;
    }
}
