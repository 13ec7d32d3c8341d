/*
 * Adds the relay host and port to the TLS key, so connections to one server through different
 * relays fall into separate pool groups.
 */
package com.pelvaro.wing.core.xmlclient.socketpool;

import com.pelvaro.sdk.security.ssl.ConnectionModel;

import java.util.Objects;

/**
 * Identifies the connections to host:port tunnelled through the SSL relay at proxy:proxyPort.
 */
class MultiplexedSslSocketKey extends SslSocketKey
{
    String proxy;
    int proxyPort;

    MultiplexedSslSocketKey(String proxy, int proxyPort, String host, int port, ConnectionModel model)
    {
        super(host, port, model);
        this.proxy = proxy;
        this.proxyPort = proxyPort;
    }

    public boolean equals(Object o)
    {
        // The cast cannot fail, because the inherited check already returns false unless o is of
        // this exact class.
        return super.equals(o) && proxyPort == ((MultiplexedSslSocketKey) o).proxyPort
            && Objects.equals(proxy, ((MultiplexedSslSocketKey) o).proxy);
    }

    public int hashCode()
    {
        return Objects.hash(super.hashCode(), proxy, proxyPort);
    }

    public String toString()
    {
        return super.toString() + " via " + proxy + ":" + proxyPort;
    }
}
