package com.pelvaro.wing.core.mpssource;

/**
 * A capability an XML service may offer. toString() is the wire CapabilityId.
 */
public enum MPSServiceCapabilityType {
    INTEGRATED_AUTHENTICATION("integrated-authentication"),
    SID_ENUMERATION("sid-enumeration");

    private final String id;

    private MPSServiceCapabilityType(String id) {
        this.id = id;
    }

    public String toString() {
        return id;
    }
}
