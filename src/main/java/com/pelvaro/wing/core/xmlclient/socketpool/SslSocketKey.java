package com.pelvaro.wing.core.xmlclient.socketpool;

import com.pelvaro.sdk.security.ssl.ConnectionModel;

import java.util.Objects;

/**
 * Identifies the TLS connections to one host and port checked against one ConnectionModel.
 * Models compare by their host.
 */
class SslSocketKey extends SocketKey
{
    ConnectionModel model;

    SslSocketKey(String host, int port, ConnectionModel model)
    {
        super(host, port);
        this.model = model;
    }

    public boolean equals(Object o)
    {
        return super.equals(o) && Objects.equals(model.getHost(), ((SslSocketKey) o).model.getHost());
    }

    public int hashCode()
    {
        return 31 * super.hashCode() + Objects.hashCode(model.getHost());
    }

    public String toString()
    {
        return "ssl:" + super.toString() + " " + model;
    }
}
