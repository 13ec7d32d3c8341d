package com.pelvaro.authentication.tokens;

import com.pelvaro.authentication.AccountIdentity;

/**
 * An NDS name, tree and password.
 */
public class NDSCredentials implements PasswordBasedToken {

    private String name;

    private String tree;

    private String password;

    public NDSCredentials(String name, String tree, String password) {
        this.name = name;
        this.tree = tree;
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public String getTree() {
        return tree;
    }

    public String getPassword() {
        return password;
    }

    /**
     * @return name, tree and authority type "NDS"
     */
    public AccountIdentity getAccountIdentity() {
        return new AccountIdentity(name, tree, "NDS");
    }

    /**
     * @return the NDS name
     */
    public String getUserIdentity() {
        return name;
    }

    /**
     * The password is left out.
     */
    public String toString() {
        return "NDSCredentials[" + name + ", " + tree + "]";
    }
}
