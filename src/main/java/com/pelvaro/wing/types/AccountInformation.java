package com.pelvaro.wing.types;

/**
 * An account name of a given form, to be looked up. Compares by value, as it is used as a map key.
 */
public class AccountInformation {

    private AccountInfoType type;

    private String name;

    public AccountInformation(AccountInfoType type, String name) {
        this.type = type;
        this.name = name;
    }

    public AccountInfoType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AccountInformation)) {
            return false;
        }
        AccountInformation a = (AccountInformation)o;
        return type == a.type
            && (name == null ? a.name == null : name.equals(a.name));
    }

    public int hashCode() {
        return 31 * (type == null ? 0 : type.hashCode())
            + (name == null ? 0 : name.hashCode());
    }
}
