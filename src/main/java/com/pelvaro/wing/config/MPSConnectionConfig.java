/*
 * Gathers the settings for reaching an XML service into one object that has only getters, so its
 * values stay as the constructor set them. MPSService keeps the object whole, and callers read the
 * parts they need from it.
 */
package com.pelvaro.wing.config;

/**
 * How to reach an XML service: transport ("HTTP", "HTTPS" or "SSL"), address, request paths,
 * SSL relay port and whether integrated authentication is used.
 */
public class MPSConnectionConfig {

    private String transport;

    private HostAddress address;

    private String pnPath;

    private String integratedPNPath;

    private String adminPath;

    /**
     * Stored as given; ValidateCredentialsExample passes 0 when its optional seventh argument is
     * missing.
     */
    private int sslRelayPort;

    private boolean integratedAuthentication;

    public MPSConnectionConfig(String transport, String host, int port,
                               String pnPath, String integratedPNPath, String adminPath,
                               int sslRelayPort, boolean integratedAuthentication) {
        this.transport = transport;
        // Host and port are kept together as one HostAddress, which getAddress returns.
        this.address = new HostAddress(host, port);
        this.pnPath = pnPath;
        this.integratedPNPath = integratedPNPath;
        this.adminPath = adminPath;
        this.sslRelayPort = sslRelayPort;
        this.integratedAuthentication = integratedAuthentication;
    }

    public String getTransport() {
        return transport;
    }

    public HostAddress getAddress() {
        return address;
    }

    public String getPNPath() {
        return pnPath;
    }

    public String getIntegratedPNPath() {
        return integratedPNPath;
    }

    public String getAdminPath() {
        return adminPath;
    }

    public int getSSLRelayPort() {
        return sslRelayPort;
    }

    public boolean getIntegratedAuthentication() {
        return integratedAuthentication;
    }
}
