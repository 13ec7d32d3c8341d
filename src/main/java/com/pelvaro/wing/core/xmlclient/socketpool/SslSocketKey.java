package com.pelvaro.wing.core.xmlclient.socketpool;

import com.pelvaro.sdk.security.ssl.ConnectionModel;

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
        return super.equals(o) && same(modelHost(), ((SslSocketKey) o).modelHost());
    }

    public int hashCode()
    {
        String modelHost = modelHost();
        return 31 * super.hashCode() + (modelHost == null ? 0 : modelHost.hashCode());
    }

    public String toString()
    {
        return "ssl:" + super.toString() + " " + model;
    }

    private String modelHost()
    {
        return model == null ? null : model.getHost();
    }
}
