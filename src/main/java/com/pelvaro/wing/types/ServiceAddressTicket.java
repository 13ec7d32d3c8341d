package com.pelvaro.wing.types;

/**
 * A composite ticket obtained from STA servers.
 */
public class ServiceAddressTicket {

    private String ticket;

    public ServiceAddressTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getTicket() {
        return ticket;
    }

    /**
     * @return the ticket text
     */
    public String toString() {
        return ticket;
    }
}
