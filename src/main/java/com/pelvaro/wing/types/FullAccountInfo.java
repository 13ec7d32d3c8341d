package com.pelvaro.wing.types;

/**
 * An account in all its forms: SID, SAM name and UPN. A form the service did not return is null.
 */
public class FullAccountInfo {

    private String sid;

    private String name;

    private String upn;

    public FullAccountInfo(String sid, String name, String upn) {
        this.sid = sid;
        this.name = name;
        this.upn = upn;
    }

    public String getSid() {
        return sid;
    }

    /**
     * @return the SAM name
     */
    public String getName() {
        return name;
    }

    public String getUpn() {
        return upn;
    }
}
