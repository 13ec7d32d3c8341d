package com.pelvaro.wing.core.xmlclient.util;

import java.net.MalformedURLException;

/**
 * A service address of the form TRANSPORT://host[:port]/path, e.g. HTTP-R://sta1.example/TAscript.
 * Unlike java.net.URL it accepts any transport name, which is kept as written.
 */
public class URL {

	private static final int DEFAULT_PORT = 80;
	private static final int DEFAULT_SECURE_PORT = 443;

	private String transport;
	private String host;
	private int port;
	private String path;

	/**
	 * Parses the address. A missing port is 443 for the transports "HTTPS" and "SSL" (ignoring
	 * case) and 80 for any other. A missing path is empty.
	 *
	 * @throws MalformedURLException if url has no transport or host, or a port that is not a number.
	 */
	public URL(String url) throws MalformedURLException {
		int schemeEnd = url.indexOf("://");
		if (schemeEnd <= 0) {
			throw new MalformedURLException("no transport in URL: " + url);
		}
		transport = url.substring(0, schemeEnd);

		String rest = url.substring(schemeEnd + 3);
		int pathStart = rest.indexOf('/');
		String authority = pathStart < 0 ? rest : rest.substring(0, pathStart);
		path = pathStart < 0 ? "" : rest.substring(pathStart + 1);

		int portStart = authority.indexOf(':');
		if (portStart < 0) {
			host = authority;
			if (transport.equalsIgnoreCase("HTTPS") || transport.equalsIgnoreCase("SSL")) {
				port = DEFAULT_SECURE_PORT;
			} else {
				port = DEFAULT_PORT;
			}
		} else {
			host = authority.substring(0, portStart);
			try {
				port = Integer.parseInt(authority.substring(portStart + 1));
			} catch (NumberFormatException e) {
				throw new MalformedURLException("invalid port in URL: " + url);
			}
		}
		if (host.length() == 0) {
			throw new MalformedURLException("no host in URL: " + url);
		}
	}

	/**
	 * Returns the transport as written, e.g. "HTTP-R".
	 */
	public String getTransport() {
		return transport;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/**
	 * Returns the path without its leading '/', e.g. "TAscript"; empty when there is none.
	 */
	public String getPath() {
		return path;
	}
}
