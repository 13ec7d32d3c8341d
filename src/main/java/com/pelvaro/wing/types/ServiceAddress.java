package com.pelvaro.wing.types;

/**
 * The address of a service, as the text sent on the wire.
 */
public class ServiceAddress {

    private String address;

    public ServiceAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
