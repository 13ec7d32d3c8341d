/*
 * Holds a host name and port that have no setters, so they stay fixed once MPSConnectionConfig
 * builds them.
 */
package com.pelvaro.wing.config;

/**
 * A host name and port.
 */
public class HostAddress {

    private String host;

    private int port;

    public HostAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
