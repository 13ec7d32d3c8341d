package com.pelvaro.wing.core.xmlclient.types;

import com.pelvaro.wing.core.xmlclient.transactions.NFuseDtd;

/**
 * Type of an address returned by the XML service (the addresstype attribute of a server, SSL
 * relay or CGP address): one constant per wire value.
 */
public final class AddressType {
    public static final AddressType NO_CHANGE = new AddressType(NFuseDtd.Addresstype_no_change);
    public static final AddressType DOT = new AddressType(NFuseDtd.Addresstype_dot);
    public static final AddressType DNS = new AddressType(NFuseDtd.Addresstype_dns);
    public static final AddressType DOT_PORT = new AddressType(NFuseDtd.Addresstype_dot_port);
    public static final AddressType DNS_PORT = new AddressType(NFuseDtd.Addresstype_dns_port);
    public static final AddressType PORT = new AddressType(NFuseDtd.Addresstype_port);
    public static final AddressType URI = new AddressType(NFuseDtd.Addresstype_uri);

    private static final AddressType[] ALL_TYPES = {
        NO_CHANGE, DOT, DNS, DOT_PORT, DNS_PORT, PORT, URI
    };

    private final String wireValue;

    private AddressType(String wireValue) {
        this.wireValue = wireValue;
    }

    /**
     * Returns the constant for a wire value, compared ignoring case; null for a null or unknown
     * value.
     */
    public static AddressType parse(String value) {
        for (int i = 0; i < ALL_TYPES.length; i++) {
            if (ALL_TYPES[i].wireValue.equalsIgnoreCase(value)) {
                return ALL_TYPES[i];
            }
        }
        return null;
    }
}
