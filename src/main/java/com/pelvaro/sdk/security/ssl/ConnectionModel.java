package com.pelvaro.sdk.security.ssl;

/**
 * How a TLS connection is checked: the host name the server's certificate must match.
 */
public class ConnectionModel
{
	private String host;

	public ConnectionModel(String host)
	{
		this.host = host;
	}

	public String getHost()
	{
		return host;
	}

	public String toString()
	{
		return "ConnectionModel(" + host + ")";
	}
}
