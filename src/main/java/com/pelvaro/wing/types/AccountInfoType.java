package com.pelvaro.wing.types;

/**
 * The form of an account name. toString() is the wire ID type: "SID", "SAM" or "UPN".
 */
public enum AccountInfoType {
    SID,
    SAM,
    UPN
}
