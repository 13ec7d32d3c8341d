package com.pelvaro.wing.core.xmlclient.socketpool;

import java.util.Objects;

/**
 * Identifies the plain connections to one host and port. Keys are equal only when they are of
 * the same class and all their fields match.
 */
class SocketKey
{
    String host;
    int port;

    SocketKey(String host, int port)
    {
        this.host = host;
        this.port = port;
    }

    public boolean equals(Object o)
    {
        if (o == null || o.getClass() != getClass())
            return false;
        SocketKey other = (SocketKey) o;
        return port == other.port && Objects.equals(host, other.host);
    }

    public int hashCode()
    {
        return Objects.hash(host, port);
    }

    public String toString()
    {
        return host + ":" + port;
    }
}
